/*
 * Exposes one item-handler index as a menu slot that players can take from but never insert into.
 * The menu constructor argument is accepted but not stored.
 */
package BraneFen.world.menu;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.IndexModifier;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ResourceHandlerSlot;

/**
 * Output slot of the laser drill: items can be taken out but never placed in.
 */
class LaserDrillOutputSlot extends ResourceHandlerSlot {
    LaserDrillOutputSlot(
            final LaserDrillMenu menu,
            ResourceHandler<ItemResource> handler,
            IndexModifier indexModifier,
            int slotIndex,
            int x,
            int y
    ) {
        super(handler, indexModifier, slotIndex, x, y);
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        // Vanilla moveItemStackTo checks mayPlace, so this also keeps shift-clicked items out of
        // the slot.
        return false;
    }
}
