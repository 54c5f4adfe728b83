// Stand-in for net.minecraft.client.renderer.feature.ModelFeatureRenderer (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
}
