/*
 * Copies a conduit face filter into an item stack's custom data and back again. saveFilter writes
 * the fluid flag, mode and NBT-match flag, then scans all 63 slots and stores only the non-empty
 * ones under consecutive indices, with the total count. loadFilter rejects a card whose fluid flag
 * differs from the target filter, clears every slot, and refills slots from 0 upward, so gaps
 * between saved entries close up. The presence of the mode key marks a card as holding a filter,
 * and the tooltip uses this to show either the empty text or the kind and count.
 */
package BraneFen.item;

import BraneFen.world.blockentity.ConduitFaceFilter;
import BraneFen.world.blockentity.ConduitFilterMode;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Portable filter memory card. The saved filter is kept in the stack's custom data,
 * with non-empty entries stored compacted by index.
 */
public final class FilterMemoryCardItem extends Item {
    private static final String KEY_FLUID = "FluidFilter";
    private static final String KEY_MODE = "Mode";
    private static final String KEY_MATCH_NBT = "MatchNbt";
    private static final String KEY_COUNT = "EntryCount";
    /**
     * These two keys are prefixes: the compacted index is appended, giving keys such as "Item0" or
     * "Fluid2".
     */
    private static final String KEY_ITEM = "Item";
    private static final String KEY_FLUID_ENTRY = "Fluid";

    public FilterMemoryCardItem(Properties properties) {
        super(properties);
    }

    public static boolean isFilterMemoryCard(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof FilterMemoryCardItem;
    }

    /**
     * Only the mode key is checked, and saveFilter always writes it, so a card saved from an
     * all-empty filter still counts as holding a filter, with zero entries.
     */
    public static boolean hasSavedFilter(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.copyTag().contains(KEY_MODE);
    }

    public static int getEntryCount(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return 0;
        }
        // A missing count reads as 0, and a negative stored count is clamped up to 0.
        return Math.max(0, data.copyTag().getIntOr(KEY_COUNT, 0));
    }

    public static boolean saveFilter(ItemStack stack, ConduitFaceFilter filter,
            HolderLookup.Provider registries) {
        if (!isFilterMemoryCard(stack)) {
            return false;
        }
        // A fresh tag replaces the stack's whole custom data at the end, so every earlier key on
        // the card is dropped, not merged.
        CompoundTag tag = new CompoundTag();
        tag.putBoolean(KEY_FLUID, filter.isFluid());
        // The mode is stored by enum ordinal, so reordering ConduitFilterMode constants changes
        // how existing cards load.
        tag.putInt(KEY_MODE, filter.mode().ordinal());
        tag.putBoolean(KEY_MATCH_NBT, filter.matchNbt());
        int count = 0;
        RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, registries);
        for (int slot = 0; slot < 63; slot++) {
            if (filter.isFluid()) {
                FluidStack fluid = filter.getFluidEntry(slot);
                ItemStack display = filter.getItemEntry(slot);
                // In fluid mode a slot is kept if it has a fluid or a display item; both share one
                // index, so at a given index either key may be absent.
                if (fluid.isEmpty() && display.isEmpty()) {
                    continue;
                }
                if (!fluid.isEmpty()) {
                    tag.store(KEY_FLUID_ENTRY + count, FluidStack.CODEC, ops, fluid);
                }
                if (!display.isEmpty()) {
                    // Stored with a count of 1, so only the item and its components are kept,
                    // never the stack size.
                    tag.store(KEY_ITEM + count, ItemStack.CODEC, ops, display.copyWithCount(1));
                }
                count++;
            } else {
                ItemStack entry = filter.getItemEntry(slot);
                if (entry.isEmpty()) {
                    continue;
                }
                tag.store(KEY_ITEM + count, ItemStack.CODEC, ops, entry.copyWithCount(1));
                count++;
            }
        }
        tag.putInt(KEY_COUNT, count);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return true;
    }

    public static boolean loadFilter(ItemStack stack, ConduitFaceFilter filter,
            HolderLookup.Provider registries) {
        if (!isFilterMemoryCard(stack) || !hasSavedFilter(stack)) {
            return false;
        }
        CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
        boolean cardFluid = tag.getBooleanOr(KEY_FLUID, false);
        // Returning here, before any setter runs, leaves the target filter unchanged on a kind
        // mismatch.
        if (cardFluid != filter.isFluid()) {
            return false;
        }
        filter.setMode(ConduitFilterMode.fromSavedOrdinal(tag.getIntOr(KEY_MODE, 0)));
        filter.setMatchNbt(tag.getBooleanOr(KEY_MATCH_NBT, false));
        // Every slot is cleared first so slots beyond the saved count do not keep their old
        // entries.
        for (int slot = 0; slot < 63; slot++) {
            filter.setItemEntry(slot, ItemStack.EMPTY);
            filter.setFluidEntry(slot, FluidStack.EMPTY);
        }
        // Clamped into 0..63 so a corrupt count cannot index past the slots; for example, 70
        // becomes 63 and -2 becomes 0.
        int count = Math.min(63, Math.max(0, tag.getIntOr(KEY_COUNT, 0)));
        RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, registries);
        for (int i = 0; i < count; i++) {
            // A missing or undecodable key yields an empty stack instead of failing the load;
            // entries saved from slots 3 and 10 come back in slots 0 and 1.
            ItemStack item = tag.read(KEY_ITEM + i, ItemStack.CODEC, ops).orElse(ItemStack.EMPTY);
            if (filter.isFluid()) {
                FluidStack fluid = tag.read(KEY_FLUID_ENTRY + i, FluidStack.CODEC, ops)
                        .orElse(FluidStack.EMPTY);
                filter.setFluidEntry(i, fluid);
                filter.setItemEntry(i, item);
            } else {
                filter.setItemEntry(i, item);
            }
        }
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay,
            Consumer<Component> tooltip, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipDisplay, tooltip, tooltipFlag);
        if (!hasSavedFilter(stack)) {
            tooltip.accept(Component.translatable("item.electrical_power.filter_memory_card.tooltip_empty")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // The saved fluid flag chooses between the fluid and item tooltip keys, and the entry
        // count is passed as the translation argument.
        boolean fluid = data != null && data.copyTag().getBooleanOr(KEY_FLUID, false);
        tooltip.accept(Component.translatable(
                        fluid ? "item.electrical_power.filter_memory_card.tooltip_fluid"
                                : "item.electrical_power.filter_memory_card.tooltip_item",
                        getEntryCount(stack))
                .withStyle(ChatFormatting.GRAY));
    }
}
