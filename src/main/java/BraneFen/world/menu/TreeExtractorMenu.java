/*
 * Builds the tree extractor's menu on both sides. The server passes the block entity directly,
 * while the client constructor reads the position from the buffer and looks the block entity up in
 * its own level. Slot order is fixed: menu index 0 is the machine slot, 1 to 27 are the main
 * inventory and 28 to 36 the hotbar. quickMoveStack relies on that order through MACHINE_SLOTS,
 * and stillValid ties the menu's life to the same block entity instance staying in place.
 */
package BraneFen.world.menu;

import BraneFen.registry.ModMenus;
import BraneFen.world.blockentity.TreeExtractorBlockEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.item.ResourceHandlerSlot;

/**
 * Menu of the tree extractor: one take-only slot at menu index 0 (handler index 0), then the
 * player inventory. The machine values and the tank display values travel as two sets of data
 * slots.
 */
public class TreeExtractorMenu extends AbstractContainerMenu {
    /**
     * Number of machine slots ahead of the player inventory, so the player slots are the range
     * MACHINE_SLOTS (inclusive) to MACHINE_SLOTS + 36 (exclusive).
     */
    private static final int MACHINE_SLOTS = 1;
    private final TreeExtractorBlockEntity blockEntity;

    public TreeExtractorMenu(int containerId, Inventory playerInventory, TreeExtractorBlockEntity blockEntity) {
        super(ModMenus.TREE_EXTRACTOR_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        // The order of these two calls fixes each synced value's data-slot index; the client
        // constructor chains here, so both sides register them in the same order.
        this.addDataSlots(blockEntity.getData());
        this.addDataSlots(blockEntity.getFluidDisplayData());

        ItemStacksResourceHandler itemHandler = blockEntity.getItemHandler();
        // Output slot: items can only be taken out
        this.addSlot(new ResourceHandlerSlot(itemHandler, itemHandler::set, 0,
                TreeExtractorGuiLayout.CENTER_SLOT_X, TreeExtractorGuiLayout.CENTER_SLOT_Y) {
            // Refusing every placement keeps the slot output-only for clicks and drags, not just
            // for shift-click.
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory index column + row * 9 + 9 skips the hotbar's 0 to 8; for example, row
                // 1, column 2 maps to inventory slot 20, drawn at x 44, y 102.
                this.addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(playerInventory, column, 8 + column * 18, 142));
        }
    }

    public TreeExtractorMenu(int containerId, Inventory playerInventory, FriendlyByteBuf data) {
        this(containerId, playerInventory, readBlockEntity(playerInventory, data));
    }

    private static TreeExtractorBlockEntity readBlockEntity(Inventory playerInventory, FriendlyByteBuf data) {
        // A block entity of another type at the sent position makes the cast throw.
        return (TreeExtractorBlockEntity) playerInventory.player.level().getBlockEntity(data.readBlockPos());
    }

    public TreeExtractorBlockEntity getTreeExtractor() {
        return this.blockEntity;
    }

    /** Only the output slot moves anything: its stack goes to the player inventory. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot sourceSlot = this.slots.get(index);
        // Returning EMPTY for any player slot makes shift-click there a no-op, since the only
        // machine slot takes nothing.
        if (index >= MACHINE_SLOTS || !sourceSlot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack sourceStack = sourceSlot.getItem();
        ItemStack quickMoved = sourceStack.copy();
        // With reverse set, the move fills the range from its end, so the hotbar (menu 28 to 36)
        // is tried before the main inventory.
        if (!this.moveItemStackTo(sourceStack, MACHINE_SLOTS, MACHINE_SLOTS + 36, true)) {
            return ItemStack.EMPTY;
        }

        // An emptied slot is cleared through setByPlayer; a partly moved stack only needs its
        // change flagged.
        if (sourceStack.isEmpty()) {
            sourceSlot.setByPlayer(ItemStack.EMPTY);
        } else {
            sourceSlot.setChanged();
        }

        // onTake runs with what is left in the source stack, after the slot has been updated.
        sourceSlot.onTake(player, sourceStack);
        return quickMoved;
    }

    @Override
    public boolean stillValid(Player player) {
        // The identity test fails once the block is broken or replaced, even if a new extractor
        // sits at the same position.
        return this.blockEntity.getLevel() != null
                && this.blockEntity.getLevel().getBlockEntity(this.blockEntity.getBlockPos()) == this.blockEntity
                && this.blockEntity.getBlockPos().closerToCenterThan(player.position(), 8.0D);
    }
}
