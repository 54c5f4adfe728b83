/*
 * Builds the container for a lithography machine block entity: its data slots, then four slots
 * backed by the machine's item handler at positions from the GUI layout classes, then 27
 * main-inventory and 9 hotbar slots. Both constructors end in the first one; the buffer form reads
 * a block position and fetches the block entity from the player's level. Shift-click moves machine
 * stacks to the player and sorts player stacks by whether they are processors. The menu stays open
 * while the same block entity sits at its position and the player is within 8 blocks.
 */
package BraneFen.world.menu;

import BraneFen.machine.ProcessorTier;
import BraneFen.registry.ModMenus;
import BraneFen.world.blockentity.LithographyMachineBlockEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.item.ResourceHandlerSlot;

/**
 * Menu of the lithography machine. Menu indices 0 to 3 match the handler: mask, substrate,
 * take-only output and processor. The player inventory follows.
 */
public class LithographyMachineMenu extends AbstractContainerMenu {
    /**
     * Player slots start at this index: main inventory at menu 4 to 30, hotbar at 31 to 39.
     */
    private static final int MACHINE_SLOTS = 4;
    private final LithographyMachineBlockEntity blockEntity;

    public LithographyMachineMenu(int containerId, Inventory playerInventory, LithographyMachineBlockEntity blockEntity) {
        super(ModMenus.LITHOGRAPHY_MACHINE_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        // Registering the block entity's data lets the container sync its values to the client
        // each tick.
        this.addDataSlots(blockEntity.getDataAccess());

        ItemStacksResourceHandler itemHandler = blockEntity.getItemHandler();
        // Handler index 0 is placed at menu index 0, and the next two follow the same one-to-one
        // order.
        this.addSlot(new ProcessorMaskSlot(itemHandler, 0,
                LithographyMachineGuiLayout.INPUT_A_SLOT_X, LithographyMachineGuiLayout.INPUT_A_SLOT_Y));
        this.addSlot(new LithographySubstrateSlot(itemHandler, 1,
                LithographyMachineGuiLayout.INPUT_B_SLOT_X, LithographyMachineGuiLayout.INPUT_B_SLOT_Y));
        // Output slot: items can only be taken out
        this.addSlot(new ResourceHandlerSlot(itemHandler, itemHandler::set, 2,
                LithographyMachineGuiLayout.OUTPUT_SLOT_X, LithographyMachineGuiLayout.OUTPUT_SLOT_Y) {
            // Refusing every stack keeps both clicks and shift-click from putting items in, while
            // taking stays allowed.
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        // quickMoveStack uses getProcessorSlotIndex as a menu index too, so this must remain the
        // fourth slot added and the handler index must stay 3.
        this.addSlot(new ProcessorSlot(itemHandler, blockEntity.getProcessorSlotIndex(),
                TieredMachineGuiLayout.PROCESSOR_SLOT_X, TieredMachineGuiLayout.PROCESSOR_SLOT_Y));
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9 to 35 are the main rows; row 2, column 0 maps to index 27 at
                // x 8, y 120.
                this.addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // Hotbar indices 0 to 8 sit in one row below the main inventory.
            this.addSlot(new Slot(playerInventory, column, 8 + column * 18, 142));
        }
    }

    public LithographyMachineMenu(int containerId, Inventory playerInventory, FriendlyByteBuf data) {
        this(containerId, playerInventory, readBlockEntity(playerInventory, data));
    }

    private static LithographyMachineBlockEntity readBlockEntity(Inventory playerInventory, FriendlyByteBuf data) {
        // Nothing checks the type, so a block entity of another kind at the sent position makes
        // the cast throw.
        return (LithographyMachineBlockEntity) playerInventory.player.level().getBlockEntity(data.readBlockPos());
    }

    public LithographyMachineBlockEntity getBlockEntity() {
        return this.blockEntity;
    }

    /**
     * From the player, processors go to the processor slot; anything else tries the mask slot,
     * then the substrate slot, whose own rules decide what fits.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot sourceSlot = this.slots.get(index);
        if (!sourceSlot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack sourceStack = sourceSlot.getItem();
        ItemStack quickMoved = sourceStack.copy();
        // Read once and used as a menu index for the single-slot range below.
        int processorSlot = this.blockEntity.getProcessorSlotIndex();

        if (index < MACHINE_SLOTS) {
            // Reverse order fills the player range from its end, so the hotbar is tried before the
            // main rows.
            if (!this.moveItemStackTo(sourceStack, MACHINE_SLOTS, MACHINE_SLOTS + 36, true)) {
                return ItemStack.EMPTY;
            }
        } else if (ProcessorTier.isProcessorStack(sourceStack)) {
            // A processor from the player may go only to the processor slot.
            if (!this.moveItemStackTo(sourceStack, processorSlot, processorSlot + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(sourceStack, 0, 2, false)) {
            return ItemStack.EMPTY;
        }

        // An emptied source is cleared through the player path; a partly moved one is only marked
        // changed.
        if (sourceStack.isEmpty()) {
            sourceSlot.setByPlayer(ItemStack.EMPTY);
        } else {
            sourceSlot.setChanged();
        }

        // onTake runs after the move so the source slot, including the output slot, can react to
        // what was taken.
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
