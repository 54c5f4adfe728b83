/*
 * Builds the screen container for a laser drill controller. The first two slots belong to the
 * machine and are backed by the block entity's item handler: the output at menu index 0 and the
 * processor at index 1. The player's 27 main-inventory slots and 9 hotbar slots follow. The client
 * constructor reads the controller position from the buffer and looks the block entity up in the
 * player's level. Shift-clicking only moves items out of the machine, or processor stacks into it.
 */
package BraneFen.world.menu;

import BraneFen.machine.ProcessorTier;
import BraneFen.registry.ModMenus;
import BraneFen.world.block.LaserDrillMultiblock;
import BraneFen.world.blockentity.LaserDrillControllerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;

public class LaserDrillMenu extends AbstractContainerMenu {
    /**
     * Menu indices 0-1 are the machine slots and 2-37 are player slots; quickMoveStack depends on
     * this order of addSlot calls.
     */
    private static final int MACHINE_SLOTS = 2;
    private final LaserDrillControllerBlockEntity blockEntity;

    public LaserDrillMenu(int containerId, Inventory playerInventory, LaserDrillControllerBlockEntity blockEntity) {
        super(ModMenus.LASER_DRILL_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        this.addDataSlots(blockEntity.getDataAccess());

        ItemStacksResourceHandler itemHandler = blockEntity.getItemHandler();
        // Uses handler index 0, and the index modifier writes changes straight back through
        // handler.set.
        this.addSlot(new LaserDrillOutputSlot(this, itemHandler, (index, resource, amount) -> itemHandler.set(index, resource, amount),
                0, 118, 32));
        this.addSlot(new ProcessorSlot(blockEntity.getItemHandler(), blockEntity.getProcessorSlotIndex(), 13, 66));
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // The main grid uses inventory indices 9-35; for example, row 1, column 2 gives
                // index 2+9+9=20, drawn at x=44, y=102.
                this.addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // The hotbar uses inventory indices 0-8, drawn in a single row below the main grid.
            this.addSlot(new Slot(playerInventory, column, 8 + column * 18, 142));
        }
    }

    public LaserDrillMenu(int containerId, Inventory playerInventory, FriendlyByteBuf data) {
        this(containerId, playerInventory, readBlockEntity(playerInventory, data));
    }

    private static LaserDrillControllerBlockEntity readBlockEntity(Inventory playerInventory, FriendlyByteBuf data) {
        return (LaserDrillControllerBlockEntity) playerInventory.player.level().getBlockEntity(data.readBlockPos());
    }

    public LaserDrillControllerBlockEntity getBlockEntity() {
        return blockEntity;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack quickMoved = ItemStack.EMPTY;
        Slot sourceSlot = this.slots.get(index);
        if (!sourceSlot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack sourceStack = sourceSlot.getItem();
        quickMoved = sourceStack.copy();

        if (index < MACHINE_SLOTS) {
            // The range end is exclusive, so this covers menu slots 2-37; reverse=true fills from
            // the end, so the hotbar is tried first.
            if (!this.moveItemStackTo(sourceStack, MACHINE_SLOTS, MACHINE_SLOTS + 36, true)) {
                return ItemStack.EMPTY;
            }
        } else if (ProcessorTier.isProcessorStack(sourceStack)) {
            // Only menu slot 1 is targeted. Other stacks return EMPTY and stay where they are.
            if (!this.moveItemStackTo(sourceStack, 1, 2, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            return ItemStack.EMPTY;
        }

        if (sourceStack.isEmpty()) {
            sourceSlot.set(ItemStack.EMPTY);
        } else {
            sourceSlot.setChanged();
        }

        // The clicked slot is told about the removal even when part of the stack remains.
        sourceSlot.onTake(player, sourceStack);
        return quickMoved;
    }

    @Override
    public boolean stillValid(Player player) {
        Level level = this.blockEntity.getLevel();
        // A block entity without a level closes the menu.
        if (level == null) {
            return false;
        }
        BlockPos controller = this.blockEntity.getBlockPos();
        return LaserDrillMultiblock.isPlayerNearStructure(player, controller, this.blockEntity.getStructureTier());
    }
}
