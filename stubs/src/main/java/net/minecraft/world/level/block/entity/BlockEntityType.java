// Stand-in for net.minecraft.world.level.block.entity.BlockEntityType (outside code not served here): only what the mod calls.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T> {
}
