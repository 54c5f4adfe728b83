/*
 * Builds the electric furnace's menu on TieredMachineMenu with one input at handler index 0, an
 * extract-only output at index 1 and a processor slot. The constructors take any
 * TieredMachineBlockEntity, so the block entity read from the buffer is passed on without a cast.
 */
package BraneFen.world.menu;

import BraneFen.registry.ModMenus;
import BraneFen.world.blockentity.TieredMachineBlockEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ResourceHandlerSlot;

public class ElectricFurnaceMenu extends TieredMachineMenu {
    public ElectricFurnaceMenu(int containerId, Inventory playerInventory, TieredMachineBlockEntity blockEntity) {
        super(ModMenus.ELECTRIC_FURNACE_MENU.get(), containerId, playerInventory, blockEntity);
    }

    public ElectricFurnaceMenu(int containerId, Inventory playerInventory, FriendlyByteBuf data) {
        this(containerId, playerInventory, readBlockEntity(playerInventory, data));
    }

    protected void addMachineSlots() {
        // The input sits at (62, 32), and the output at index 1 is 56 pixels to its right at x
        // 118.
        this.addSlot(new ResourceHandlerSlot(this.blockEntity.getItemHandler(), this.blockEntity.getItemHandler()::set, 0, 62, 32));
        // Output slot: items can only be taken out
        this.addSlot(new ResourceHandlerSlot(this.blockEntity.getItemHandler(), this.blockEntity.getItemHandler()::set, 1, 118, 32) {
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        this.addSlot(new ProcessorSlot(this.blockEntity.getItemHandler(), this.blockEntity.getProcessorSlotIndex(), 13, 66));
    }

    protected int machineSlotCount() {
        // Three slots (input, output and processor), which must stay equal to the number
        // addMachineSlots adds.
        return 3;
    }
}
