/*
 * Immutable JEI description of a multiblock structure: its id, title, catalyst stack, block
 * placements and text lines. Helper methods derive the material slots and the vertical layer range
 * from the placements.
 */
package BraneFen.client.jei;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public record MultiblockJeiRecipe(
        Identifier id,
        Component title,
        ItemStack catalyst,
        List<BlockPlacement> blocks,
        List<Component> descriptionLines) {
    public record BlockPlacement(int x, int y, int z, BlockState state) {
    }

    /**
     * Recomputed from the placements through MultiblockMaterialAggregator on every call; nothing
     * is cached.
     */
    public List<List<ItemStack>> materialSlots() {
        return MultiblockMaterialAggregator.summarizeSlots(blocks);
    }

    public int minLayer() {
        int min = Integer.MAX_VALUE;
        for (BlockPlacement block : blocks) {
            min = Math.min(min, block.y());
        }
        // With no blocks both minLayer and maxLayer return 0. Placements at y values 2, -1 and 3
        // give -1 and 3.
        return min == Integer.MAX_VALUE ? 0 : min;
    }

    public int maxLayer() {
        int max = Integer.MIN_VALUE;
        for (BlockPlacement block : blocks) {
            max = Math.max(max, block.y());
        }
        return max == Integer.MIN_VALUE ? 0 : max;
    }
}
