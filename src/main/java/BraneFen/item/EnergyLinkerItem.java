/*
 * Keeps a list of energy meters in the stack's custom data as parallel indexed entries, a packed
 * position and a dimension id per index, plus a count. Static helpers read and edit that list.
 * Each edit copies the tag, changes the copy and writes it back to the stack. Lookups cap the
 * count at the configured maximum, so lowering the limit hides later entries without erasing them.
 * Clicking a meter on the server adds it, and sneak-clicking removes it.
 */
package BraneFen.item;

import BraneFen.config.BraneFenConfig;
import BraneFen.world.blockentity.EnergyRelayCableBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Remembers up to {@link BraneFenConfig#energyMemoryCardMaxMeters()} energy meters,
 * each stored with its position and dimension.
 */
public final class EnergyLinkerItem extends Item {
    /**
     * KEY_POS and KEY_DIM are prefixes with the index appended, giving MPos0 and MDim0, then MPos1
     * and MDim1, and so on.
     */
    private static final String KEY_COUNT = "MeterCount";
    private static final String KEY_POS = "MPos";
    private static final String KEY_DIM = "MDim";

    public EnergyLinkerItem(Properties properties) {
        super(properties);
    }

    public static int maxMeters() {
        return BraneFenConfig.energyMemoryCardMaxMeters();
    }

    public static boolean isMemoryCard(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof EnergyLinkerItem;
    }

    /**
     * Returns the raw stored count, not capped by maxMeters, so it can exceed what lookups scan if
     * the config limit was lowered.
     */
    public static int getMeterCount(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return 0;
        }
        return Math.max(0, data.copyTag().getIntOr(KEY_COUNT, 0));
    }

    public static List<BlockPos> getMetersInDimension(ItemStack stack, String dimensionId) {
        List<BlockPos> out = new ArrayList<>();
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return out;
        }
        CompoundTag tag = data.copyTag();
        // The count is clamped to 0 at the bottom and the configured maximum at the top before the
        // scan.
        int count = Math.min(maxMeters(), Math.max(0, tag.getIntOr(KEY_COUNT, 0)));
        for (int i = 0; i < count; i++) {
            String dim = tag.getStringOr(KEY_DIM + i, "");
            if (dimensionId.equals(dim)) {
                // Positions are stored as packed longs and unpacked here.
                out.add(BlockPos.of(tag.getLongOr(KEY_POS + i, 0L)));
            }
        }
        return out;
    }

    public static int indexOf(ItemStack stack, BlockPos pos, String dimensionId) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return -1;
        }
        CompoundTag tag = data.copyTag();
        int count = Math.min(maxMeters(), Math.max(0, tag.getIntOr(KEY_COUNT, 0)));
        // A match needs both the same packed position and the same dimension id. The same
        // coordinates in two dimensions are separate entries.
        long key = pos.asLong();
        for (int i = 0; i < count; i++) {
            if (tag.getLongOr(KEY_POS + i, 0L) == key && dimensionId.equals(tag.getStringOr(KEY_DIM + i, ""))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Refuses a duplicate or a full card and otherwise appends at index count. A raw count already
     * above the limit also refuses.
     */
    public static boolean addMeter(ItemStack stack, BlockPos pos, String dimensionId) {
        if (indexOf(stack, pos, dimensionId) >= 0) {
            return false;
        }
        CompoundTag tag = getOrCreateCustom(stack);
        int count = Math.max(0, tag.getIntOr(KEY_COUNT, 0));
        if (count >= maxMeters()) {
            return false;
        }
        tag.putLong(KEY_POS + count, pos.asLong());
        tag.putString(KEY_DIM + count, dimensionId);
        tag.putInt(KEY_COUNT, count + 1);
        // The tag is a copy, so the edit only takes effect once it is set back on the stack.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return true;
    }

    /**
     * Closes the gap by shifting each later entry down one slot. Example: with a count of 3 and
     * index 0 removed, slot 1 moves to 0 and slot 2 moves to 1. Slot 2 is then deleted and the
     * count becomes 2.
     */
    public static boolean removeMeter(ItemStack stack, BlockPos pos, String dimensionId) {
        int index = indexOf(stack, pos, dimensionId);
        if (index < 0) {
            return false;
        }
        CompoundTag tag = getOrCreateCustom(stack);
        int count = Math.max(0, tag.getIntOr(KEY_COUNT, 0));
        for (int i = index; i < count - 1; i++) {
            tag.putLong(KEY_POS + i, tag.getLongOr(KEY_POS + (i + 1), 0L));
            tag.putString(KEY_DIM + i, tag.getStringOr(KEY_DIM + (i + 1), ""));
        }
        tag.remove(KEY_POS + (count - 1));
        tag.remove(KEY_DIM + (count - 1));
        tag.putInt(KEY_COUNT, count - 1);
        // When the last meter is removed and MeterCount is the only key left, it is dropped too.
        // That lets an emptied card lose its custom data completely.
        if (tag.getIntOr(KEY_COUNT, 0) <= 0 && tag.size() <= 1) {
            tag.remove(KEY_COUNT);
        }
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        return true;
    }

    /**
     * Returns a copy of the existing tag or a new empty one, so callers must write it back to
     * change the stack.
     */
    private static CompoundTag getOrCreateCustom(ItemStack stack) {
        CustomData existing = stack.get(DataComponents.CUSTOM_DATA);
        return existing != null ? existing.copyTag() : new CompoundTag();
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        if (player == null) {
            return InteractionResult.PASS;
        }
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof EnergyRelayCableBlockEntity)) {
            return InteractionResult.PASS;
        }
        // The client only reports SUCCESS; every list change and message happens on the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // Dimensions are stored by their identifier string.
        String dim = level.dimension().identifier().toString();
        if (player.isShiftKeyDown()) {
            if (removeMeter(stack, pos, dim)) {
                player.sendSystemMessage(Component.translatable(
                        "message.electrical_power.energy_memory_card.meter_removed",
                        pos.toShortString(),
                        getMeterCount(stack)));
            } else {
                player.sendSystemMessage(Component.translatable(
                        "message.electrical_power.energy_memory_card.meter_not_on_card"));
            }
            return InteractionResult.CONSUME;
        }
        // Duplicates are reported before the capacity check, so re-clicking a stored meter on a
        // full card says "already on card" rather than "full".
        if (indexOf(stack, pos, dim) >= 0) {
            player.sendSystemMessage(Component.translatable(
                    "message.electrical_power.energy_memory_card.meter_already",
                    pos.toShortString()));
            return InteractionResult.CONSUME;
        }
        int limit = maxMeters();
        if (getMeterCount(stack) >= limit) {
            player.sendSystemMessage(Component.translatable(
                    "message.electrical_power.energy_memory_card.card_full",
                    limit));
            return InteractionResult.CONSUME;
        }
        if (addMeter(stack, pos, dim)) {
            player.sendSystemMessage(Component.translatable(
                    "message.electrical_power.energy_memory_card.meter_added",
                    pos.toShortString(),
                    getMeterCount(stack)));
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, display, tooltip, tooltipFlag);
        int count = getMeterCount(stack);
        // The tooltip shows the raw stored count against the current configured maximum.
        tooltip.accept(Component.translatable(
                "item.electrical_power.energy_memory_card.tooltip_count",
                count,
                maxMeters()).withStyle(ChatFormatting.GRAY));
    }
}
