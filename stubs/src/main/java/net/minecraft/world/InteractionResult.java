// Stand-in for net.minecraft.world.InteractionResult (outside code not served here): only what the mod calls.
package net.minecraft.world;

public interface InteractionResult {
}
