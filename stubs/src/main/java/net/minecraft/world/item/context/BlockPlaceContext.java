// Stand-in for net.minecraft.world.item.context.BlockPlaceContext (outside code not served here): only what the mod calls.
package net.minecraft.world.item.context;

public class BlockPlaceContext {
}
