package BraneFen.recipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * Item tags used by custom recipes.
 * Definitions live under {@code data/electrical_power/tags/item/recipe/}.
 */
public final class ModRecipeTags {
    /** Crusher inputs that route to quartz dust. */
    public static final TagKey<Item> CRUSHER_INPUT_QUARTZ_GEMS =
            itemTag("crusher_input_quartz_gems");

    /** Crusher quartz dust output. */
    public static final TagKey<Item> CRUSHER_OUTPUT_QUARTZ_DUST =
            itemTag("crusher_output_quartz_dust");

    /** Ingots accepted by the iron gear crafting recipe. */
    public static final TagKey<Item> IRON_INGOTS = itemTag("iron_ingots");

    /** Gear tag resolved for the iron gear recipe result. */
    public static final TagKey<Item> IRON_GEARS = itemTag("iron_gears");

    /**
     * Constants only; never instantiated.
     */
    private ModRecipeTags() {
    }

    /**
     * Every tag lives under the recipe/ subpath. For example, "iron_ingots" becomes
     * electrical_power:recipe/iron_ingots, which matches the data folder named above.
     */
    private static TagKey<Item> itemTag(String path) {
        return TagKey.create(
                Registries.ITEM,
                Identifier.fromNamespaceAndPath("electrical_power", "recipe/" + path));
    }
}
