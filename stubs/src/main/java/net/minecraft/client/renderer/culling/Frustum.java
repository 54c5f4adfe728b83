// Stand-in for net.minecraft.client.renderer.culling.Frustum (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
