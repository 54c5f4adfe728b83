// Stand-in for net.minecraft.world.level.storage.ValueInput (outside code not served here): only what the mod calls.
package net.minecraft.world.level.storage;

public interface ValueInput {
}
