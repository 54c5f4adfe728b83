/*
 * Display model for one laser drill ore entry in JEI. It holds the colored focus block for the
 * lens, the output item, the allowed dimensions and the rarity list. collect takes entries from
 * the resource-manager-backed display source when one is given, and from the registry's static
 * entries otherwise. It converts each entry through fromEntry, sorts them and returns an immutable
 * list. The tooltip methods fold the rarity list into one summary line of max weight, min depth
 * and max depth, followed by lines for the rarities whose weight differs.
 */
package BraneFen.client.jei;

import BraneFen.machine.LaserDrillOreRegistry;
import BraneFen.registry.ModBlocks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class LaserDrillOreJeiRecipe {
    private final ItemStack focusStack;
    private final ItemStack outputStack;
    private final DyeColor lensColor;
    /**
     * Stored as passed in, unlike rarities, which is copied into an immutable list.
     */
    private final Set<Identifier> allowedDimensions;
    private final List<LaserDrillOreRegistry.LaserDrillOreRarity> rarities;

    public LaserDrillOreJeiRecipe(
            ItemStack focusStack,
            ItemStack outputStack,
            DyeColor lensColor,
            Set<Identifier> allowedDimensions,
            List<LaserDrillOreRegistry.LaserDrillOreRarity> rarities) {
        this.focusStack = focusStack;
        this.outputStack = outputStack;
        this.lensColor = lensColor;
        this.allowedDimensions = allowedDimensions;
        this.rarities = List.copyOf(rarities);
    }

    public static LaserDrillOreJeiRecipe fromEntry(LaserDrillOreRegistry.LaserDrillOreEntry entry) {
        // The focus shown is the colored laser focus block registered for the entry's lens color,
        // as a one-item stack.
        ItemStack focus = new ItemStack(ModBlocks.COLORED_LASER_FOCUSES.get(entry.lensColor()).get());
        ItemStack output = new ItemStack(entry.item());
        return new LaserDrillOreJeiRecipe(
                focus,
                output,
                entry.lensColor(),
                entry.allowedDimensions(),
                entry.rarities());
    }

    /**
     * A null resource manager makes the list come from LaserDrillOreRegistry.entries() instead of
     * entriesForDisplay.
     */
    public static List<LaserDrillOreJeiRecipe> collect(@Nullable ResourceManager resourceManager, HolderLookup.Provider registries) {
        List<LaserDrillOreRegistry.LaserDrillOreEntry> source = resourceManager != null
                ? LaserDrillOreRegistry.entriesForDisplay(resourceManager, registries)
                : LaserDrillOreRegistry.entries();
        List<LaserDrillOreJeiRecipe> recipes = new ArrayList<>();
        for (LaserDrillOreRegistry.LaserDrillOreEntry entry : source) {
            recipes.add(fromEntry(entry));
        }
        // Dimension group is compared first, then the dye id, then the display name. So an
        // Overworld-only red entry sorts before a Nether-only white one, and within one dimension
        // white (id 0) comes before red (id 14).
        recipes.sort(Comparator
                .comparingInt(LaserDrillOreJeiRecipe::dimensionSortOrder)
                .thenComparingInt(r -> r.lensColor().getId())
                .thenComparing(r -> r.outputStack().getHoverName().getString()));
        return List.copyOf(recipes);
    }

    /** Overworld first, then Nether, then End, then other / multi-dimension. */
    private static int dimensionSortOrder(LaserDrillOreJeiRecipe recipe) {
        // Entries with zero or several dimensions share group 3 with single unknown dimensions, so
        // they all sort last.
        if (recipe.allowedDimensions().size() != 1) {
            return 3;
        }
        Identifier id = recipe.allowedDimensions().iterator().next();
        if (id.equals(Level.OVERWORLD.identifier())) {
            return 0;
        }
        if (id.equals(Level.NETHER.identifier())) {
            return 1;
        }
        if (id.equals(Level.END.identifier())) {
            return 2;
        }
        return 3;
    }

    public ItemStack focusStack() {
        return focusStack;
    }

    public ItemStack outputStack() {
        return outputStack;
    }

    public DyeColor lensColor() {
        return lensColor;
    }

    public Set<Identifier> allowedDimensions() {
        return allowedDimensions;
    }

    public List<LaserDrillOreRegistry.LaserDrillOreRarity> rarities() {
        return rarities;
    }

    /**
     * With no rarities this is 0.
     */
    public int maxWeight() {
        return rarities.stream().mapToInt(LaserDrillOreRegistry.LaserDrillOreRarity::weight).max().orElse(0);
    }

    /**
     * The range spans all rarities together. For example, rarities at depths 10–40 and 30–80 give
     * 10 here and 80 from depthMax. With no rarities the range is 0–255.
     */
    public int depthMin() {
        return rarities.stream().mapToInt(LaserDrillOreRegistry.LaserDrillOreRarity::depthMin).min().orElse(0);
    }

    public int depthMax() {
        return rarities.stream().mapToInt(LaserDrillOreRegistry.LaserDrillOreRarity::depthMax).max().orElse(255);
    }

    /**
     * A single unknown dimension is shown as its raw identifier. Zero or several dimensions use
     * the custom label, which takes the count as its argument.
     */
    public Component dimensionLabel() {
        if (allowedDimensions.size() == 1) {
            Identifier id = allowedDimensions.iterator().next();
            if (id.equals(Level.OVERWORLD.identifier())) {
                return Component.translatable("jei.electrical_power.laser_drill.dimension.overworld");
            }
            if (id.equals(Level.NETHER.identifier())) {
                return Component.translatable("jei.electrical_power.laser_drill.dimension.nether");
            }
            if (id.equals(Level.END.identifier())) {
                return Component.translatable("jei.electrical_power.laser_drill.dimension.end");
            }
            return Component.literal(id.toString());
        }
        return Component.translatable("jei.electrical_power.laser_drill.dimension.custom", allowedDimensions.size());
    }

    /** Shorter tooltip for compact mode (no per-rarity breakdown). */
    public List<Component> compactTooltipLines() {
        // The focus bonus argument is the fixed value 5 in both the compact and the full tooltip.
        return List.of(
                Component.translatable(
                        "jei.electrical_power.laser_drill.weight_depth",
                        maxWeight(),
                        depthMin(),
                        depthMax()),
                dimensionLabel(),
                Component.translatable("jei.electrical_power.laser_drill.focus_bonus", 5));
    }

    public List<Component> tooltipLines() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable(
                "jei.electrical_power.laser_drill.weight_depth",
                maxWeight(),
                depthMin(),
                depthMax()));
        lines.add(dimensionLabel());
        lines.add(Component.translatable("jei.electrical_power.laser_drill.focus_bonus", 5));

        // Rarities at the maximum weight are left out because the summary line already shows that
        // weight. For example, weights 10, 4 and 10 add only the line for weight 4.
        for (LaserDrillOreRegistry.LaserDrillOreRarity rarity : rarities) {
            if (rarity.weight() != maxWeight()) {
                lines.add(Component.translatable(
                        "jei.electrical_power.laser_drill.rarity_line",
                        rarity.weight(),
                        rarity.depthMin(),
                        rarity.depthMax()));
            }
        }
        return lines;
    }

}
