/*
 * Holds one conduit face's filter: 63 entry slots, of which only the first 1 + installed upgrade
 * count are active, plus a whitelist/blacklist mode and a flag for component-exact matching. The
 * allows overloads decide a transfer. They pass when the resource is of the other kind than the
 * filter, when it is empty, or when no active slot has an entry. Otherwise they return the match
 * result in whitelist mode and its inverse in blacklist mode. Entries in inactive slots stay
 * stored and saved but are ignored. save and load work under a caller prefix so several faces can
 * share one output.
 */
package BraneFen.world.blockentity;

import BraneFen.registry.ModItems;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

/**
 * Per-face filter: one base slot (1 entry) plus installed filter upgrades add more slots.
 * Item vs fluid mode is fixed when created.
 */
public final class ConduitFaceFilter {
    public static final int SLOT_COUNT = 63;
    /** Slots available without any upgrade installed. */
    public static final int BASE_UNLOCKED_SLOTS = 1;
    /** Most filter upgrades that count toward unlocked slots. */
    public static final int MAX_UPGRADES = SLOT_COUNT - BASE_UNLOCKED_SLOTS;

    /**
     * Fixed at construction; it selects which entry list and which allows overload take effect.
     * Both lists exist either way.
     */
    private final boolean fluid;
    private ConduitFilterMode mode = ConduitFilterMode.WHITELIST;
    private boolean matchNbt;
    private final NonNullList<ItemStack> itemEntries = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    private final NonNullList<FluidStack> fluidEntries = NonNullList.withSize(SLOT_COUNT, FluidStack.EMPTY);
    /**
     * Holds only filter upgrade items, with the count capped at MAX_UPGRADES (62).
     */
    private ItemStack upgrades = ItemStack.EMPTY;

    public ConduitFaceFilter(boolean fluid) {
        this.fluid = fluid;
    }

    public boolean isFluid() {
        return fluid;
    }

    public ItemStack getUpgrades() {
        return upgrades;
    }

    public void setUpgrades(ItemStack stack) {
        // Any other item, or an empty stack, clears the upgrades.
        if (stack.isEmpty() || !stack.is(ModItems.FILTER_UPGRADE.get())) {
            upgrades = ItemStack.EMPTY;
            return;
        }
        // For example, a stack of 70 upgrades is stored as 62.
        upgrades = stack.copyWithCount(Math.min(MAX_UPGRADES, stack.getCount()));
    }

    public int upgradeCount() {
        if (upgrades.isEmpty() || !upgrades.is(ModItems.FILTER_UPGRADE.get())) {
            return 0;
        }
        return Math.min(MAX_UPGRADES, upgrades.getCount());
    }

    /**
     * For example, 3 upgrades unlock slots 0 to 3 (4 slots); 62 upgrades unlock all 63.
     */
    public int unlockedSlotCount() {
        return Math.min(SLOT_COUNT, BASE_UNLOCKED_SLOTS + upgradeCount());
    }

    public boolean isSlotUnlocked(int slot) {
        return slot >= 0 && slot < unlockedSlotCount();
    }

    public ConduitFilterMode mode() {
        return mode;
    }

    public void setMode(ConduitFilterMode mode) {
        this.mode = mode;
    }

    public void cycleMode() {
        mode = mode.next();
    }

    public boolean matchNbt() {
        return matchNbt;
    }

    public void setMatchNbt(boolean matchNbt) {
        this.matchNbt = matchNbt;
    }

    public void toggleMatchNbt() {
        this.matchNbt = !this.matchNbt;
    }

    public ItemStack getItemEntry(int slot) {
        return itemEntries.get(slot);
    }

    public void setItemEntry(int slot, ItemStack stack) {
        // Stored as a one-item copy, so the count placed in the slot never affects matching.
        itemEntries.set(slot, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
    }

    public FluidStack getFluidEntry(int slot) {
        return fluidEntries.get(slot);
    }

    public void setFluidEntry(int slot, FluidStack stack) {
        fluidEntries.set(slot, stack.isEmpty() ? FluidStack.EMPTY : stack.copy());
    }

    /**
     * @param resource item to test (ignored when this filter is fluid-mode)
     * @return true if transfer is allowed
     */
    public boolean allows(ItemResource resource) {
        // A filter with no active entries lets everything through, even in blacklist mode.
        if (fluid || resource.isEmpty() || !hasItemEntries()) {
            return true;
        }
        boolean match = matchesItem(resource.toStack(1));
        return switch (mode) {
            case WHITELIST -> match;
            case BLACKLIST -> !match;
        };
    }

    /**
     * @param resource fluid to test (ignored when this filter is item-mode)
     * @return true if transfer is allowed
     */
    public boolean allows(FluidResource resource) {
        if (!fluid || resource.isEmpty() || !hasFluidEntries()) {
            return true;
        }
        boolean match = matchesFluid(resource.toStack(1));
        return switch (mode) {
            case WHITELIST -> match;
            case BLACKLIST -> !match;
        };
    }

    private int unlockedLimit() {
        return Math.min(SLOT_COUNT, Math.max(0, unlockedSlotCount()));
    }

    private boolean hasItemEntries() {
        int limit = unlockedLimit();
        for (int i = 0; i < limit; i++) {
            if (!itemEntries.get(i).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private boolean hasFluidEntries() {
        int limit = unlockedLimit();
        for (int i = 0; i < limit; i++) {
            if (!fluidEntries.get(i).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesItem(ItemStack probe) {
        int limit = unlockedLimit();
        for (int i = 0; i < limit; i++) {
            ItemStack entry = itemEntries.get(i);
            if (entry.isEmpty()) {
                continue;
            }
            // With matchNbt set, item and data components must both be equal; otherwise the item
            // type alone decides.
            if (matchNbt) {
                if (ItemStack.isSameItemSameComponents(entry, probe)) {
                    return true;
                }
            } else if (ItemStack.isSameItem(entry, probe)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesFluid(FluidStack probe) {
        int limit = unlockedLimit();
        for (int i = 0; i < limit; i++) {
            FluidStack entry = fluidEntries.get(i);
            if (entry.isEmpty()) {
                continue;
            }
            if (matchNbt) {
                if (FluidStack.isSameFluidSameComponents(entry, probe)) {
                    return true;
                }
            } else if (FluidStack.isSameFluid(entry, probe)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mode is written as its ordinal. Empty upgrades and entries are skipped, and each entry's key
     * includes its slot index, such as prefix + "Item5".
     */
    public void save(ValueOutput output, String prefix) {
        output.putInt(prefix + "Mode", mode.ordinal());
        output.putBoolean(prefix + "MatchNbt", matchNbt);
        if (!upgrades.isEmpty()) {
            output.store(prefix + "Upgrades", ItemStack.CODEC, upgrades);
        }
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (!itemEntries.get(i).isEmpty()) {
                output.store(prefix + "Item" + i, ItemStack.CODEC, itemEntries.get(i));
            }
            if (!fluidEntries.get(i).isEmpty()) {
                output.store(prefix + "Fluid" + i, FluidStack.CODEC, fluidEntries.get(i));
            }
        }
    }

    /**
     * Every slot is rewritten, so keys missing from the input clear earlier entries. Upgrades pass
     * through setUpgrades, so a wrong item or an oversized count is normalized on load.
     */
    public void load(ValueInput input, String prefix) {
        int modeOrd = input.getIntOr(prefix + "Mode", ConduitFilterMode.WHITELIST.ordinal());
        mode = ConduitFilterMode.fromSavedOrdinal(modeOrd);
        matchNbt = input.getBooleanOr(prefix + "MatchNbt", false);
        setUpgrades(input.read(prefix + "Upgrades", ItemStack.CODEC).orElse(ItemStack.EMPTY));
        for (int i = 0; i < SLOT_COUNT; i++) {
            itemEntries.set(i, input.read(prefix + "Item" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
            fluidEntries.set(i, input.read(prefix + "Fluid" + i, FluidStack.CODEC).orElse(FluidStack.EMPTY));
        }
    }
}
