/*
 * Builds the crusher's menu on TieredMachineMenu with one input at handler index 0, two
 * extract-only outputs at indices 1 and 2, and a processor slot. The constructors accept any
 * TieredMachineBlockEntity, so the buffer constructor passes the result of readBlockEntity through
 * without a cast.
 */
package BraneFen.world.menu;

import BraneFen.registry.ModMenus;
import BraneFen.world.blockentity.TieredMachineBlockEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ResourceHandlerSlot;

public class CrusherMenu extends TieredMachineMenu {
    public CrusherMenu(int containerId, Inventory playerInventory, TieredMachineBlockEntity blockEntity) {
        super(ModMenus.CRUSHER_MENU.get(), containerId, playerInventory, blockEntity);
    }

    public CrusherMenu(int containerId, Inventory playerInventory, FriendlyByteBuf data) {
        // No cast is needed here because the main constructor takes the general
        // TieredMachineBlockEntity type.
        this(containerId, playerInventory, readBlockEntity(playerInventory, data));
    }

    protected void addMachineSlots() {
        // The input is at x 62, and the first output is 56 pixels to its right at x 118.
        this.addSlot(new ResourceHandlerSlot(this.blockEntity.getItemHandler(), this.blockEntity.getItemHandler()::set, 0, 62, 32));
        // Output slots: items can only be taken out
        this.addSlot(new ResourceHandlerSlot(this.blockEntity.getItemHandler(), this.blockEntity.getItemHandler()::set, 1, 118, 32) {
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        // The second output is 28 pixels right of the first, moving from x 118 to x 146 in the
        // same row at y 32.
        this.addSlot(new ResourceHandlerSlot(this.blockEntity.getItemHandler(), this.blockEntity.getItemHandler()::set, 2, 146, 32) {
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        this.addSlot(new ProcessorSlot(this.blockEntity.getItemHandler(), this.blockEntity.getProcessorSlotIndex(), 13, 66));
    }

    protected int machineSlotCount() {
        // Four slots: one input, two outputs and one processor, matching addMachineSlots.
        return 4;
    }
}
