package BraneFen.world.menu;

import BraneFen.machine.ProcessorTier;

import java.util.Objects;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.item.ResourceHandlerSlot;

/** Slot that only accepts Electrical Power processor items. */
public final class ProcessorSlot extends ResourceHandlerSlot {
	/**
	 * Writes go straight to the handler's set. Placement is limited to processor stacks.
	 */
	public ProcessorSlot(ItemStacksResourceHandler handler, int slotIndex, int x, int y) {
		super(Objects.requireNonNull(handler),
				(index, resource, amount) -> handler.set(index, resource, amount),
				slotIndex, x, y);
	}

	@Override
	public boolean mayPlace(ItemStack stack) {
		return ProcessorTier.isProcessorStack(stack);
	}
}
