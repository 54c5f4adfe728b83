/*
 * Builds the cable extruder's container menu on top of TieredMachineMenu. It adds an input slot,
 * an extract-only output slot and a processor slot over the block entity's item handler, and it
 * also tracks the block entity's fluid display data. The buffer constructor looks up the block
 * entity with readBlockEntity and casts it, so the position it reads must hold a cable extruder.
 */
package BraneFen.world.menu;

import BraneFen.registry.ModMenus;
import BraneFen.world.blockentity.CableExtruderBlockEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ResourceHandlerSlot;

public class CableExtruderMenu extends TieredMachineMenu {
    public CableExtruderMenu(int containerId, Inventory playerInventory, CableExtruderBlockEntity blockEntity) {
        super(ModMenus.CABLE_EXTRUDER_MENU.get(), containerId, playerInventory, blockEntity);
        // Registers the fluid display values as tracked data slots so the client-side menu
        // receives them.
        this.addDataSlots(blockEntity.getFluidDisplayData());
    }

    public CableExtruderMenu(int containerId, Inventory playerInventory, FriendlyByteBuf data) {
        // The cast throws ClassCastException if the block entity at the position read from the
        // buffer is some other type.
        this(containerId, playerInventory, (CableExtruderBlockEntity)readBlockEntity(playerInventory, data));
    }

    public CableExtruderBlockEntity getCableExtruder() {
        return (CableExtruderBlockEntity)this.blockEntity;
    }

    protected void addMachineSlots() {
        // Handler index 0 is the input; the set method reference lets the slot write changed
        // stacks back into the handler.
        this.addSlot(new ResourceHandlerSlot(this.blockEntity.getItemHandler(), this.blockEntity.getItemHandler()::set, 0, CableExtruderGuiLayout.INPUT_SLOT_X, CableExtruderGuiLayout.INPUT_SLOT_Y));
        // Output slot: items can only be taken out
        this.addSlot(new ResourceHandlerSlot(this.blockEntity.getItemHandler(), this.blockEntity.getItemHandler()::set, 1, CableExtruderGuiLayout.OUTPUT_SLOT_X, CableExtruderGuiLayout.OUTPUT_SLOT_Y) {
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        // Uses the processor index reported by the block entity rather than a fixed index, placed
        // at (13, 66).
        this.addSlot(new ProcessorSlot(this.blockEntity.getItemHandler(), this.blockEntity.getProcessorSlotIndex(), 13, 66));
    }

    protected int machineSlotCount() {
        // Matches the three slots added above (input, output, processor), so change it together
        // with addMachineSlots.
        return 3;
    }
}
