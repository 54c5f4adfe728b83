// Stand-in for net.minecraft.world.level.block.StainedGlassBlock (outside code not served here): only what the mod calls.
package net.minecraft.world.level.block;

public class StainedGlassBlock extends Block {
    public StainedGlassBlock(Properties properties) {
        super(properties);
    }
}
