/*
 * Item limited to stacks of one that carries a fixed ProcessorTier, set at construction and read
 * through tier().
 */
package BraneFen.machine;

import net.minecraft.world.item.Item;

public final class MachineProcessorItem extends Item {
    private final ProcessorTier tier;

    public MachineProcessorItem(Item.Properties properties, ProcessorTier tier) {
        super(properties.stacksTo(1));
        this.tier = tier;
    }

    public ProcessorTier tier() {
        return this.tier;
    }
}
