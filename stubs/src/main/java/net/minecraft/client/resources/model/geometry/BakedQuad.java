// Stand-in for net.minecraft.client.resources.model.geometry.BakedQuad (outside code not served here): only what the mod calls.
package net.minecraft.client.resources.model.geometry;

public class BakedQuad {
}
