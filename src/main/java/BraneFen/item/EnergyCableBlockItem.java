package BraneFen.item;

import BraneFen.world.block.V2EnergyCableBlock;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/**
 * Item of the bare and insulated energy cables. Placement, including the wind mast case, comes
 * from {@link NetworkConduitBlockItem}; the tooltip adds the cable's rate.
 */
public class EnergyCableBlockItem extends NetworkConduitBlockItem {
    public EnergyCableBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, display, tooltip, tooltipFlag);
        // Only blocks built as V2EnergyCableBlock carry stats; statsFor throws for anything else.
        if (getBlock() instanceof V2EnergyCableBlock) {
            tooltip.accept(Component.translatable("item.electrical_power.energy_cable.fe_per_tick",
                    V2EnergyCableBlock.statsFor(getBlock()).maxIoPerTick()).withStyle(ChatFormatting.GRAY));
        }
    }
}
