// Stand-in for net.minecraft.world.level.ClipContext (outside code not served here): only what the mod calls.
package net.minecraft.world.level;

public class ClipContext {
}
