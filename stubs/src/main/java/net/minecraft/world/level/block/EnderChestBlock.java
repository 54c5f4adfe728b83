// Stand-in for net.minecraft.world.level.block.EnderChestBlock (outside code not served here): only what the mod calls.
package net.minecraft.world.level.block;

public class EnderChestBlock extends Block {
    public EnderChestBlock(Properties properties) {
        super(properties);
    }
}
