/*
 * Inventory slot backed by an item resource handler that accepts only items tagged as processor
 * masks, one at a time; writes go straight to the handler's set.
 */
package BraneFen.world.menu;

import BraneFen.registry.ModTags;

import java.util.Objects;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.item.ResourceHandlerSlot;

/** Slot that only accepts allowed processor mask items. */
public final class ProcessorMaskSlot extends ResourceHandlerSlot {
	public ProcessorMaskSlot(ItemStacksResourceHandler handler, int slotIndex, int x, int y) {
		// Writes go straight to the handler's set.
		super(Objects.requireNonNull(handler),
				(index, resource, amount) -> handler.set(index, resource, amount),
				slotIndex, x, y);
	}

	@Override
	public boolean mayPlace(ItemStack stack) {
		return stack.is(ModTags.PROCESSOR_MASKS);
	}

	/**
	 * Both size limits keep the slot to a single mask, whatever the stack's own limit.
	 */
	@Override
	public int getMaxStackSize() {
		return 1;
	}

	@Override
	public int getMaxStackSize(ItemStack stack) {
		return 1;
	}
}
