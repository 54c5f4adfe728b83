// Stand-in for net.minecraft.client.renderer.blockentity.BeaconRenderer (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.blockentity;

public class BeaconRenderer {
}
