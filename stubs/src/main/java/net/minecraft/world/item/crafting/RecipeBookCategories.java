// Stand-in for net.minecraft.world.item.crafting.RecipeBookCategories (outside code not served here): only what the mod calls.
package net.minecraft.world.item.crafting;

public class RecipeBookCategories {
    /**
     * These are plain objects; the game's categories are registered in the recipe book category
     * registry.
     */
    public static final RecipeBookCategory CRAFTING_BUILDING_BLOCKS = new RecipeBookCategory("crafting_building_blocks");
    public static final RecipeBookCategory CRAFTING_REDSTONE = new RecipeBookCategory("crafting_redstone");
    public static final RecipeBookCategory CRAFTING_EQUIPMENT = new RecipeBookCategory("crafting_equipment");
    public static final RecipeBookCategory CRAFTING_MISC = new RecipeBookCategory("crafting_misc");
    public static final RecipeBookCategory FURNACE_MISC = new RecipeBookCategory("furnace_misc");

    static RecipeBookCategory forCrafting(CraftingBookCategory category) {
        return switch (category) {
            case BUILDING -> CRAFTING_BUILDING_BLOCKS;
            case REDSTONE -> CRAFTING_REDSTONE;
            case EQUIPMENT -> CRAFTING_EQUIPMENT;
            case MISC -> CRAFTING_MISC;
        };
    }
}
