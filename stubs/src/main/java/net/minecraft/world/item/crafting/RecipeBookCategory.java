// Stand-in for net.minecraft.world.item.crafting.RecipeBookCategory (outside code not served here): only what the mod calls.
package net.minecraft.world.item.crafting;

/** A recipe book tab (see RecipeBookCategories). */
public class RecipeBookCategory {
    private final String name;

    public RecipeBookCategory(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
