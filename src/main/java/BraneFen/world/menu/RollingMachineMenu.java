/*
 * Rolling machine menu on top of the shared tiered machine menu: it adds three slots on the block
 * entity's item handler plus the processor slot, and the third slot refuses hand placement.
 */
package BraneFen.world.menu;

import BraneFen.registry.ModMenus;
import BraneFen.world.blockentity.TieredMachineBlockEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ResourceHandlerSlot;

public class RollingMachineMenu extends TieredMachineMenu {

	public RollingMachineMenu(int containerId, Inventory playerInventory, TieredMachineBlockEntity blockEntity) {
		super(ModMenus.ROLLING_MACHINE_MENU.get(), containerId, playerInventory, blockEntity);
	}
	public RollingMachineMenu(int containerId, Inventory playerInventory, FriendlyByteBuf data) {
		// Client constructor: readBlockEntity resolves the block entity from the opening data.
		this(containerId, playerInventory, readBlockEntity(playerInventory, data));
	}

	@Override
	protected void addMachineSlots() {
		// Handler indices 0, 1 and 2 are added in order, then the processor index from the block
		// entity.
		addSlot(new ResourceHandlerSlot(blockEntity.getItemHandler(), blockEntity.getItemHandler()::set, 0, 53, 21));
		addSlot(new ResourceHandlerSlot(blockEntity.getItemHandler(), blockEntity.getItemHandler()::set, 1, 53, 47));
		// Output slot: nothing can be placed by hand
		addSlot(new ResourceHandlerSlot(blockEntity.getItemHandler(), blockEntity.getItemHandler()::set, 2, 105, 34) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return false;
			}
		});
		addSlot(new ProcessorSlot(blockEntity.getItemHandler(), blockEntity.getProcessorSlotIndex(), 13, 66));
	}

	@Override
	protected int machineSlotCount() {
		// Must match the four slots added in addMachineSlots.
		return 4;
	}
}
