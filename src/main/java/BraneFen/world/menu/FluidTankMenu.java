package BraneFen.world.menu;

import BraneFen.registry.ModMenus;
import BraneFen.world.block.FluidTankMultiblock;
import BraneFen.world.blockentity.BasicFluidTankBlockEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Fluid tank cluster readout. Opened on the cluster master; amount and capacity travel as data
 * slots.
 */
public class FluidTankMenu extends AbstractContainerMenu {
    private static final int MAIN_SLOTS = 27;
    private final BasicFluidTankBlockEntity blockEntity;

    public FluidTankMenu(int containerId, Inventory playerInventory, BasicFluidTankBlockEntity blockEntity) {
        super(ModMenus.FLUID_TANK_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        this.addDataSlots(blockEntity.getDataAccess());
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(playerInventory, column, 8 + column * 18, 142));
        }
    }

    public FluidTankMenu(int containerId, Inventory playerInventory, FriendlyByteBuf data) {
        this(containerId, playerInventory, readBlockEntity(playerInventory, data));
    }

    private static BasicFluidTankBlockEntity readBlockEntity(Inventory playerInventory, FriendlyByteBuf data) {
        // A block entity of another type at the sent position makes the cast throw.
        return (BasicFluidTankBlockEntity) playerInventory.player.level().getBlockEntity(data.readBlockPos());
    }

    public BasicFluidTankBlockEntity getBlockEntity() {
        return this.blockEntity;
    }

    /**
     * The menu has no slots of its own, so shift-click only moves stacks between the main
     * inventory and the hotbar.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot sourceSlot = this.slots.get(index);
        if (!sourceSlot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack sourceStack = sourceSlot.getItem();
        ItemStack quickMoved = sourceStack.copy();
        boolean moved = index < MAIN_SLOTS
                ? this.moveItemStackTo(sourceStack, MAIN_SLOTS, MAIN_SLOTS + 9, false)
                : this.moveItemStackTo(sourceStack, 0, MAIN_SLOTS, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }

        if (sourceStack.isEmpty()) {
            sourceSlot.setByPlayer(ItemStack.EMPTY);
        } else {
            sourceSlot.setChanged();
        }
        return quickMoved;
    }

    /** The menu closes once the player leaves the cluster's reach (see FluidTankMultiblock). */
    @Override
    public boolean stillValid(Player player) {
        return this.blockEntity.getLevel() != null
                && FluidTankMultiblock.isPlayerNearCluster(this.blockEntity.getLevel(), this.blockEntity.getBlockPos(), player);
    }
}
