// Stand-in for net.minecraft.world.level.block.grower.TreeGrower (outside code not served here): only what the mod calls.
package net.minecraft.world.level.block.grower;

public class TreeGrower {
}
