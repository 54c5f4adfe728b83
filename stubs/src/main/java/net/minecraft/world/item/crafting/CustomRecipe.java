// Stand-in for net.minecraft.world.item.crafting.CustomRecipe (outside code not served here): only what the mod calls.
package net.minecraft.world.item.crafting;

/** A crafting recipe whose matching is code (no pattern in JSON). */
public abstract class CustomRecipe implements CraftingRecipe {
    protected CustomRecipe() {
    }

    @Override
    public abstract RecipeSerializer<? extends CustomRecipe> getSerializer();

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public CraftingBookCategory category() {
        return CraftingBookCategory.MISC;
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.NOT_PLACEABLE;
    }
}
