/*
 * Turns a minimum upgrade tier level into an optional JEI text line naming that tier's processor
 * item, using the translation key jei.electrical_power.minimum_processor.
 */
package BraneFen.client.jei;

import BraneFen.machine.ProcessorTier;
import BraneFen.registry.ModItems;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** JEI “minimum upgrade tier” text: show the tier’s processor item name. */
public final class JeiProcessorRequirementText {
    private JeiProcessorRequirementText() {
    }

    /** Present when {@code minimumTierLevel} is &gt; 0 and maps to a {@link ProcessorTier}. */
    public static Optional<Component> minimumProcessorLine(int minimumTierLevel) {
        // Zero or negative levels mean no requirement, so no line is produced.
        if (minimumTierLevel <= 0) {
            return Optional.empty();
        }
        // The result is also empty when byLevel finds no tier. The name shown is the hover name of
        // a default stack of that tier's processor item.
        return ProcessorTier.byLevel(minimumTierLevel)
                .map(t -> Component.translatable("jei.electrical_power.minimum_processor", new ItemStack(processorItem(t)).getHoverName()));
    }

    private static Item processorItem(ProcessorTier tier) {
        // A switch expression with no default must cover every ProcessorTier constant, so adding a
        // tier fails compilation until a case is added here.
        return switch (tier) {
            case MICRO -> ModItems.PROCESSOR_MICRO.get();
            case MINI -> ModItems.PROCESSOR_MINI.get();
            case STANDARD -> ModItems.PROCESSOR_STANDARD.get();
            case ULTRA -> ModItems.PROCESSOR_ULTRA.get();
            case EXTREME -> ModItems.PROCESSOR_EXTREME.get();
        };
    }
}
