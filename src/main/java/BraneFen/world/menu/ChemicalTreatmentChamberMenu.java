/*
 * Builds the chemical treatment chamber's menu on TieredMachineMenu. It adds two input slots at
 * handler indices 0 and 1, an extract-only output at index 2 and a processor slot, all backed by
 * the block entity's item handler. The buffer constructor casts the block entity it reads, so that
 * position must hold a chemical treatment chamber.
 */
package BraneFen.world.menu;

import BraneFen.registry.ModMenus;
import BraneFen.world.blockentity.ChemicalTreatmentChamberBlockEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ResourceHandlerSlot;

public class ChemicalTreatmentChamberMenu extends TieredMachineMenu {
    public ChemicalTreatmentChamberMenu(int containerId, Inventory playerInventory, ChemicalTreatmentChamberBlockEntity blockEntity) {
        super(ModMenus.CHEMICAL_TREATMENT_CHAMBER_MENU.get(), containerId, playerInventory, blockEntity);
    }

    public ChemicalTreatmentChamberMenu(int containerId, Inventory playerInventory, FriendlyByteBuf data) {
        // A block entity of a different type at the read position makes this cast throw
        // ClassCastException.
        this(containerId, playerInventory, (ChemicalTreatmentChamberBlockEntity)readBlockEntity(playerInventory, data));
    }

    protected void addMachineSlots() {
        // The two inputs share x 53 and sit 26 pixels apart, at y 21 and y 47; the output at y 34
        // lies between them.
        this.addSlot(new ResourceHandlerSlot(this.blockEntity.getItemHandler(), this.blockEntity.getItemHandler()::set, 0, 53, 21));
        this.addSlot(new ResourceHandlerSlot(this.blockEntity.getItemHandler(), this.blockEntity.getItemHandler()::set, 1, 53, 47));
        // Output slot: items can only be taken out
        this.addSlot(new ResourceHandlerSlot(this.blockEntity.getItemHandler(), this.blockEntity.getItemHandler()::set, 2, 105, 34) {
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        this.addSlot(new ProcessorSlot(this.blockEntity.getItemHandler(), this.blockEntity.getProcessorSlotIndex(), 13, 66));
    }

    protected int machineSlotCount() {
        // Four slots: two inputs, one output and one processor. Keep this in step with
        // addMachineSlots.
        return 4;
    }
}
