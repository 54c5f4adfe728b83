// Stand-in for net.minecraft.world.inventory.AbstractContainerMenu (outside code not served here): only what the mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * A menu: slots, synced data ints and the stack on the cursor. On the server, broadcastChanges pushes
 * changed slot stacks and data ints to the client copy (set by ServerPlayer.openMenu), as the game's
 * sync packets would.
 */
public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private final List<ContainerData> dataSources = new ArrayList<>();
    private final List<Integer> dataIndices = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    @Nullable
    private AbstractContainerMenu remoteCopy;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            dataSources.add(data);
            dataIndices.add(i);
        }
    }

    /** Number of synced data ints. */
    public int getDataCount() {
        return dataSources.size();
    }

    public int getData(int id) {
        return dataSources.get(id).get(dataIndices.get(id));
    }

    /** What the client does with a data packet from the server. */
    public void setData(int id, int value) {
        dataSources.get(id).set(dataIndices.get(id), value);
    }

    public void setRemoteCopy(@Nullable AbstractContainerMenu copy) {
        this.remoteCopy = copy;
    }

    /** Sends changed slot stacks and data ints to the client copy, if there is one. */
    public void broadcastChanges() {
        if (remoteCopy == null || remoteCopy == this) {
            return;
        }
        int slotCount = Math.min(slots.size(), remoteCopy.slots.size());
        for (int i = 0; i < slotCount; i++) {
            ItemStack stack = slots.get(i).getItem();
            Slot remote = remoteCopy.slots.get(i);
            if (!ItemStack.matches(remote.getItem(), stack)) {
                remote.set(stack.copy());
            }
        }
        int n = Math.min(getDataCount(), remoteCopy.getDataCount());
        for (int i = 0; i < n; i++) {
            int value = getData(i);
            if (remoteCopy.getData(i) != value) {
                remoteCopy.setData(i, value);
            }
        }
    }

    public void broadcastFullState() {
        broadcastChanges();
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    /**
     * A click on a slot: PICKUP takes the slot's stack onto the cursor or puts the cursor stack into the
     * slot (button 1 = one item / half); QUICK_MOVE shift-moves through quickMoveStack; THROW drops it.
     */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        switch (input) {
            case QUICK_MOVE -> {
                if (!slot.mayPickup(player)) {
                    return;
                }
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
            }
            case THROW -> {
                if (slot.hasItem() && slot.mayPickup(player) && carried.isEmpty()) {
                    ItemStack thrown = slot.remove(button == 0 ? 1 : slot.getItem().getCount());
                    slot.onTake(player, thrown);
                    player.drop(thrown, true, null);
                }
            }
            case PICKUP -> {
                ItemStack inSlot = slot.getItem();
                if (carried.isEmpty()) {
                    if (!inSlot.isEmpty() && slot.mayPickup(player)) {
                        int amount = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                        ItemStack taken = slot.remove(amount);
                        slot.onTake(player, taken);
                        carried = taken;
                    }
                } else if (slot.mayPlace(carried)) {
                    if (button == 0) {
                        carried = slot.safeInsert(carried);
                    } else {
                        ItemStack one = carried.split(1);
                        ItemStack rest = slot.safeInsert(one);
                        carried.grow(rest.getCount());
                    }
                } else if (ItemStack.isSameItemSameComponents(inSlot, carried) && slot.mayPickup(player)) {
                    int move = Math.min(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount());
                    if (move > 0) {
                        ItemStack taken = slot.remove(move);
                        carried.grow(taken.getCount());
                        slot.onTake(player, taken);
                    }
                }
                if (carried.isEmpty()) {
                    carried = ItemStack.EMPTY;
                }
            }
        }
    }

    /**
     * Moves the stack into slots [start, end): first onto equal stacks, then into empty slots that accept
     * it; the stack shrinks by what moved. True when anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int max = slot.getMaxStackSize(target);
                    int move = Math.min(stack.getCount(), max - target.getCount());
                    if (move > 0) {
                        slot.set(target.copyWithCount(target.getCount() + move));
                        stack.shrink(move);
                        moved = true;
                    }
                }
            }
        }
        for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverse ? end - 1 - n : start + n);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                int move = Math.min(stack.getCount(), slot.getMaxStackSize(stack));
                slot.setByPlayer(stack.split(move));
                moved = true;
            }
        }
        return moved;
    }

    /** Called when the player closes the menu: the cursor stack goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) {
                player.drop(carried, false, null);
            }
            carried = ItemStack.EMPTY;
        }
    }

    /** Gives each stack of a menu's own container back to the player, or drops what does not fit. */
    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            container.setItem(i, ItemStack.EMPTY);
            if (!stack.isEmpty() && !player.getInventory().add(stack)) {
                player.drop(stack, false, null);
            }
        }
    }
}
