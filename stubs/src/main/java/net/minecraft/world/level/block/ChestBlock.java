// Stand-in for net.minecraft.world.level.block.ChestBlock (outside code not served here): only what the mod calls.
package net.minecraft.world.level.block;

public class ChestBlock extends Block {
    public ChestBlock(Properties properties) {
        super(properties);
    }
}
