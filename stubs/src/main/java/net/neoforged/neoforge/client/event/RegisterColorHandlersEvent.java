// Stand-in for net.neoforged.neoforge.client.event.RegisterColorHandlersEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    /** Mod bus: registers per-block tint sources (one per tint index) into the client's BlockColors. */
    public static class BlockTintSources extends RegisterColorHandlersEvent {
        private final BlockColors blockColors;

        public BlockTintSources(BlockColors blockColors) {
            this.blockColors = blockColors;
        }

        public void register(List<BlockTintSource> layers, Block... blocks) {
            blockColors.register(layers, blocks);
        }

        public BlockColors getBlockColors() {
            return blockColors;
        }
    }
}
