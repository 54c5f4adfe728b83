// Stand-in for net.minecraft.world.level.LightLayer (outside code not served here): only what the mod calls.
package net.minecraft.world.level;

public enum LightLayer {
    SKY,
    BLOCK
}
