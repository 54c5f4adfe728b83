package BraneFen.world.menu;

import BraneFen.registry.ModTags;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.item.ResourceHandlerSlot;

/**
 * Substrate slot of the lithography machine: holds a single non-mask item and only accepts one
 * once handler slot 0 is filled and slot 1 is still empty.
 */
public final class LithographySubstrateSlot extends ResourceHandlerSlot {
    private final ItemStacksResourceHandler itemHandler;

    public LithographySubstrateSlot(ItemStacksResourceHandler handler, int slotIndex, int x, int y) {
        super(handler, (index, resource, amount) -> handler.set(index, resource, amount), slotIndex, x, y);
        this.itemHandler = handler;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        if (stack.isEmpty() || stack.is(ModTags.PROCESSOR_MASKS)) {
            return false;
        }
        if (itemHandler.getAmountAsInt(0) <= 0) {
            return false;
        }
        return itemHandler.getAmountAsInt(1) < 1;
    }

    @Override
    public int getMaxStackSize() {
        return 1;
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        return 1;
    }
}
