/*
 * Builds the container for a generator block entity: its data slots first, then the fuel and
 * processor slots backed by the block entity's item handler, then 27 main-inventory and 9 hotbar
 * slots. Both constructors end in the first one; the buffer form reads a block position and
 * fetches the block entity from the player's level. Shift-click routes a stack by its source index
 * and by whether it is a processor, and the menu stays open while the same block entity sits at
 * its position and the player is within 8 blocks.
 */
package BraneFen.world.menu;

import BraneFen.machine.ProcessorTier;
import BraneFen.registry.ModMenus;
import BraneFen.world.blockentity.CoalSteamGeneratorBlockEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.item.ResourceHandlerSlot;

/**
 * Menu of the coal steam generator and of the alternator, which shares its block entity class.
 * The fuel slot is menu index 0 and the processor slot index 1, then the player inventory. The
 * data slots carry the block entity's values: six for the generator, seven for the alternator.
 */
public class CoalSteamGeneratorMenu extends AbstractContainerMenu {
    /**
     * Player slots start at this index: main inventory at menu 2 to 28, hotbar at 29 to 37.
     */
    private static final int MACHINE_SLOTS = 2;
    private final CoalSteamGeneratorBlockEntity blockEntity;

    public CoalSteamGeneratorMenu(int containerId, Inventory playerInventory, CoalSteamGeneratorBlockEntity blockEntity) {
        super(ModMenus.COAL_STEAM_GENERATOR_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        // Registering the block entity's data lets the container sync its values to the client
        // each tick.
        this.addDataSlots(blockEntity.getDataAccess());

        ItemStacksResourceHandler itemHandler = blockEntity.getItemHandler();
        // The slot writes changes back through itemHandler::set into the handler's fuel index.
        this.addSlot(new ResourceHandlerSlot(itemHandler, itemHandler::set, CoalSteamGeneratorBlockEntity.FUEL_SLOT, 80, 33) {
            public boolean mayPlace(ItemStack stack) {
                // Processors belong in their own slot.
                return !ProcessorTier.isProcessorStack(stack);
            }
        });
        // quickMoveStack sends processors to menu range 1 to 2, so this slot must stay the second
        // one added.
        this.addSlot(new ProcessorSlot(itemHandler, blockEntity.getProcessorSlotIndex(), 13, 66));
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9 to 35 are the main rows; row 1, column 2 maps to index 20 at
                // x 44, y 102.
                this.addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // Hotbar indices 0 to 8 sit in one row below the main inventory.
            this.addSlot(new Slot(playerInventory, column, 8 + column * 18, 142));
        }
    }

    public CoalSteamGeneratorMenu(int containerId, Inventory playerInventory, FriendlyByteBuf data) {
        this(containerId, playerInventory, readBlockEntity(playerInventory, data));
    }

    private static CoalSteamGeneratorBlockEntity readBlockEntity(Inventory playerInventory, FriendlyByteBuf data) {
        // The alternator's block entity is a subclass, so both open through this cast.
        return (CoalSteamGeneratorBlockEntity) playerInventory.player.level().getBlockEntity(data.readBlockPos());
    }

    public CoalSteamGeneratorBlockEntity getBlockEntity() {
        return this.blockEntity;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot sourceSlot = this.slots.get(index);
        if (!sourceSlot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack sourceStack = sourceSlot.getItem();
        ItemStack quickMoved = sourceStack.copy();

        if (index < MACHINE_SLOTS) {
            // Reverse order fills the player range from its end, so the hotbar is tried before the
            // main rows.
            if (!this.moveItemStackTo(sourceStack, MACHINE_SLOTS, MACHINE_SLOTS + 36, true)) {
                return ItemStack.EMPTY;
            }
        } else if (ProcessorTier.isProcessorStack(sourceStack)) {
            // A processor from the player may go only to menu slot 1.
            if (!this.moveItemStackTo(sourceStack, 1, 2, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(sourceStack, 0, 1, false)) {
            return ItemStack.EMPTY;
        }

        if (sourceStack.isEmpty()) {
            // An emptied source is cleared through the player path; a partly moved one is only
            // marked changed.
            sourceSlot.setByPlayer(ItemStack.EMPTY);
        } else {
            sourceSlot.setChanged();
        }

        // onTake runs after the move so the source slot can react to what was taken.
        sourceSlot.onTake(player, sourceStack);
        return quickMoved;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes when the block entity is removed or replaced, or the player is more than
        // 8 blocks from the block's center.
        return this.blockEntity.getLevel() != null
                && this.blockEntity.getLevel().getBlockEntity(this.blockEntity.getBlockPos()) == this.blockEntity
                && this.blockEntity.getBlockPos().closerToCenterThan(player.position(), 8.0D);
    }
}
