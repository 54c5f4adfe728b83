// Stand-in for net.neoforged.neoforge.transfer.item.ResourceHandlerSlot (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.IndexModifier;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/** A menu slot showing one index of an item handler; writes go through the index modifier. */
public class ResourceHandlerSlot extends Slot {
    private final ResourceHandler<ItemResource> handler;
    private final IndexModifier modifier;
    private final int index;

    public ResourceHandlerSlot(ResourceHandler<ItemResource> handler, IndexModifier modifier, int index, int x, int y) {
        super(new SimpleContainer(0), index, x, y);
        this.handler = handler;
        this.modifier = modifier;
        this.index = index;
    }

    public ResourceHandler<ItemResource> getResourceHandler() {
        return handler;
    }

    @Override
    public ItemStack getItem() {
        return handler.getResource(index).toStack(handler.getAmountAsInt(index));
    }

    @Override
    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    @Override
    public void set(ItemStack stack) {
        modifier.set(index, ItemResource.of(stack), stack.getCount());
        setChanged();
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return !stack.isEmpty() && handler.isValid(index, ItemResource.of(stack));
    }

    @Override
    public int getMaxStackSize() {
        return (int) Math.min(Integer.MAX_VALUE, handler.getCapacityAsLong(index, ItemResource.EMPTY));
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        return (int) Math.min(Integer.MAX_VALUE, handler.getCapacityAsLong(index, ItemResource.of(stack)));
    }

    @Override
    public boolean mayPickup(Player player) {
        ItemStack current = getItem();
        if (current.isEmpty()) {
            return false;
        }
        try (Transaction tx = Transaction.openRoot()) {
            return handler.extract(index, ItemResource.of(current), current.getCount(), tx) > 0;
        }
    }

    @Override
    public ItemStack remove(int amount) {
        ItemStack current = getItem();
        int taken = Math.min(amount, current.getCount());
        if (taken <= 0) {
            return ItemStack.EMPTY;
        }
        modifier.set(index, ItemResource.of(current), current.getCount() - taken);
        setChanged();
        return current.copyWithCount(taken);
    }
}
