// Stand-in for net.minecraft.client.renderer.feature.FeatureRenderDispatcher (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.feature;

public class FeatureRenderDispatcher {
}
