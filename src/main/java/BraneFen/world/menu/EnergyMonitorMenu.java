/*
 * Container menu for the energy monitor. It holds one memory-card slot backed by the block
 * entity's card handler, followed by the nine player hotbar slots, and it tracks the block
 * entity's data access as data slots. Menu slot 0 is the card and slots 1 to 9 are hotbar slots 0
 * to 8, the index layout that quickMoveStack relies on. The menu stays valid only while the block
 * entity has a level and the player is near the monitor's multiblock cluster.
 */
package BraneFen.world.menu;

import BraneFen.item.EnergyLinkerItem;
import BraneFen.registry.ModMenus;
import BraneFen.world.block.EnergyMonitorMultiblock;
import BraneFen.world.blockentity.EnergyMonitorBlockEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ResourceHandlerSlot;

public class EnergyMonitorMenu extends AbstractContainerMenu {
    /**
     * Number of block-entity slots at the front of the slot list; any index below this belongs to
     * the monitor, not the player.
     */
    private static final int MACHINE_SLOTS = 1;
    public static final int CARD_SLOT_X = 152;
    public static final int CARD_SLOT_Y = 130;
    /**
     * Y position of the hotbar row. Only the hotbar is added, not the main inventory rows.
     */
    public static final int HOTBAR_Y = 151;
    private final EnergyMonitorBlockEntity blockEntity;

    public EnergyMonitorMenu(int containerId, Inventory playerInventory, EnergyMonitorBlockEntity blockEntity) {
        super(ModMenus.ENERGY_MONITOR_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        // Registers the block entity's data access as data slots so its values reach the
        // client-side menu.
        this.addDataSlots(blockEntity.getDataAccess());
        // Card slot accepts a single memory card
        this.addSlot(new ResourceHandlerSlot(blockEntity.getCardHandler(),
                blockEntity.getCardHandler()::set,
                0, CARD_SLOT_X, CARD_SLOT_Y) {
            public boolean mayPlace(ItemStack stack) {
                return EnergyLinkerItem.isMemoryCard(stack);
            }

            // Capped at 1, so a slot filled by hand holds exactly one card even when a larger
            // stack is placed.
            public int getMaxStackSize() {
                return 1;
            }
        });

        // Hotbar slots are spaced 18 pixels apart starting at x 8, so slot 0 sits at x 8 and slot
        // 8 at x 152, lining up with CARD_SLOT_X.
        for (int hotbarSlot = 0; hotbarSlot < 9; hotbarSlot++) {
            this.addSlot(new Slot(playerInventory, hotbarSlot, 8 + hotbarSlot * 18, HOTBAR_Y));
        }
    }

    public EnergyMonitorMenu(int containerId, Inventory playerInventory, FriendlyByteBuf data) {
        this(containerId, playerInventory, readBlockEntity(playerInventory, data));
    }

    private static EnergyMonitorBlockEntity readBlockEntity(Inventory playerInventory, FriendlyByteBuf data) {
        // Casts the block entity at the position sent in the buffer; a different type at that
        // position throws ClassCastException.
        return (EnergyMonitorBlockEntity) playerInventory.player.level().getBlockEntity(data.readBlockPos());
    }

    public EnergyMonitorBlockEntity getBlockEntity() {
        return this.blockEntity;
    }

    /**
     * Handles shift-clicks. A card in slot 0 moves into the hotbar, filling from its far end,
     * while a hotbar item moves into the card slot only if it is a memory card. Returns a copy of
     * the original stack when something moved, or EMPTY when nothing did.
     */
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack quickMoved = ItemStack.EMPTY;
        Slot sourceSlot = this.slots.get(index);
        if (!sourceSlot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack sourceStack = sourceSlot.getItem();
        quickMoved = sourceStack.copy();
        // The hotbar occupies menu slots 1 through 9; playerEnd is 10 because the end bound is
        // exclusive.
        int playerStart = 1;
        int playerEnd = playerStart + 9;
        if (index < MACHINE_SLOTS) {
            if (!this.moveItemStackTo(sourceStack, playerStart, playerEnd, true)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Non-card items are rejected before any move is tried, so shift-clicking them in the
            // hotbar does nothing.
            if (!EnergyLinkerItem.isMemoryCard(sourceStack)) {
                return ItemStack.EMPTY;
            }

            if (!this.moveItemStackTo(sourceStack, 0, MACHINE_SLOTS, false)) {
                return ItemStack.EMPTY;
            }
        }

        // A fully moved source is cleared through setByPlayer; a partial move only marks the slot
        // as changed.
        if (sourceStack.isEmpty()) {
            sourceSlot.setByPlayer(ItemStack.EMPTY);
        } else {
            sourceSlot.setChanged();
        }

        return quickMoved;
    }

    public boolean stillValid(Player player) {
        // A null level means the block entity is not in a world, so the menu reports itself
        // invalid before the distance check runs.
        return blockEntity.getLevel() != null
                && EnergyMonitorMultiblock.isPlayerNearCluster(blockEntity.getLevel(), blockEntity.getBlockPos(), player);
    }
}
