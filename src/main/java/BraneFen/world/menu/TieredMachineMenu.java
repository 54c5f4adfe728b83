package BraneFen.world.menu;

import BraneFen.machine.ProcessorTier;
import BraneFen.world.blockentity.TieredMachineBlockEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Base of the tiered machine menus. The machine slots come first, in handler order, so a menu
 * index below {@link #machineSlotCount()} equals the handler index; the 27 main-inventory slots and
 * the 9 hotbar slots follow.
 */
public abstract class TieredMachineMenu extends AbstractContainerMenu {
    protected final TieredMachineBlockEntity blockEntity;

    protected TieredMachineMenu(MenuType<?> menuType, int containerId, Inventory playerInventory, TieredMachineBlockEntity blockEntity) {
        super(menuType, containerId);
        this.blockEntity = blockEntity;
        this.addDataSlots(blockEntity.getData());
        addMachineSlots();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(playerInventory, column, 8 + column * 18, 142));
        }
    }

    /**
     * Client side: the server wrote the machine's position when it opened the menu. A block entity
     * of another type makes the cast throw.
     */
    protected static TieredMachineBlockEntity readBlockEntity(Inventory playerInventory, FriendlyByteBuf data) {
        return (TieredMachineBlockEntity) playerInventory.player.level().getBlockEntity(data.readBlockPos());
    }

    /** Adds the machine's own slots, in handler order. */
    protected abstract void addMachineSlots();

    protected abstract int machineSlotCount();

    public TieredMachineBlockEntity getMachineBlockEntity() {
        return this.blockEntity;
    }

    /**
     * From the machine, a stack goes to the player inventory, filling from the hotbar end. From the
     * player, a processor goes only to the processor slot; anything else goes to whichever machine
     * slots accept it, which skips the take-only outputs. Returns EMPTY when nothing moved.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot sourceSlot = this.slots.get(index);
        if (!sourceSlot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack sourceStack = sourceSlot.getItem();
        ItemStack quickMoved = sourceStack.copy();
        int machineSlots = machineSlotCount();

        if (index < machineSlots) {
            if (!this.moveItemStackTo(sourceStack, machineSlots, machineSlots + 36, true)) {
                return ItemStack.EMPTY;
            }
        } else if (ProcessorTier.isProcessorStack(sourceStack)) {
            int processorSlot = this.blockEntity.getProcessorSlotIndex();
            if (!this.moveItemStackTo(sourceStack, processorSlot, processorSlot + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(sourceStack, 0, machineSlots, false)) {
            return ItemStack.EMPTY;
        }

        if (sourceStack.isEmpty()) {
            sourceSlot.setByPlayer(ItemStack.EMPTY);
        } else {
            sourceSlot.setChanged();
        }

        sourceSlot.onTake(player, sourceStack);
        return quickMoved;
    }

    /** The menu closes once the machine is gone or the player is more than 8 blocks away. */
    @Override
    public boolean stillValid(Player player) {
        return this.blockEntity.getLevel() != null
                && this.blockEntity.getLevel().getBlockEntity(this.blockEntity.getBlockPos()) == this.blockEntity
                && this.blockEntity.getBlockPos().closerToCenterThan(player.position(), 8.0D);
    }
}
