/*
 * Looks up and crafts the hammer quartz dust and iron gear recipes through the server's
 * RecipeManager, matching a grid as a crafting table does. One server and manager, set up in
 * start, serve the whole class. grid builds a 3x3 input, find queries the manager, and the tests
 * check the recipe id, the crafted stack, what is left in the grid, and inputs that must not
 * match.
 */
package BraneFen.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BraneFen.Play;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod's two coded crafting recipes, looked up and crafted as a crafting table does. */
class CustomCraftingTest {
    private static Play play;
    private static RecipeManager recipes;

    @BeforeAll
    static void start() {
        play = Play.server();
        recipes = play.level.getServer().getRecipeManager();
    }

    /** A 3x3 grid with the given stacks at the given cells (row-major), the rest empty. */
    private static CraftingInput grid(Object... cellsAndStacks) {
        // All nine cells start as ItemStack.EMPTY before the given ones are set.
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            items.add(ItemStack.EMPTY);
        }
        // The arguments come as pairs of a row-major cell index and a stack. For example, grid(0,
        // hammer, 4, quartz) puts the hammer top left and the quartz in the centre. An odd
        // argument count, or a non-Integer where an index belongs, throws.
        for (int i = 0; i < cellsAndStacks.length; i += 2) {
            items.set((Integer) cellsAndStacks[i], (ItemStack) cellsAndStacks[i + 1]);
        }
        return CraftingInput.of(3, 3, items);
    }

    private static Optional<RecipeHolder<CraftingRecipe>> find(CraftingInput input) {
        return recipes.getRecipeFor(RecipeType.CRAFTING, input, play.level);
    }

    private static String id(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /**
     * Returns a new hammer stack with its damage set to the given value.
     */
    private static ItemStack hammer(int damage) {
        ItemStack hammer = Play.stack("hammer", 1);
        hammer.setDamageValue(damage);
        return hammer;
    }

    private static CraftingInput gearPattern() {
        ItemStack ingot = Play.stack("minecraft:iron_ingot", 1);
        // Cells 1, 3, 5 and 7 form a plus with an empty centre. Copies give each cell its own
        // stack.
        return grid(1, ingot, 3, ingot.copy(), 5, ingot.copy(), 7, ingot.copy());
    }

    @Test
    void hammerCrushesQuartzAndIronGearIsCrafted() {
        CraftingInput quartz = grid(0, hammer(0), 4, Play.stack("minecraft:quartz", 1));
        RecipeHolder<CraftingRecipe> hammerRecipe = find(quartz).orElseThrow();
        assertEquals("electrical_power:hammer_quartz_dust", hammerRecipe.id().identifier().toString());
        ItemStack dust = hammerRecipe.value().assemble(quartz);
        assertEquals("electrical_power_base:quartz_dust", id(dust));
        assertEquals(1, dust.getCount());
        NonNullList<ItemStack> left = hammerRecipe.value().getRemainingItems(quartz);
        assertEquals("electrical_power:hammer", id(left.get(0)));
        // The hammer left in cell 0 goes from damage 0 to 1.
        assertEquals(1, left.get(0).getDamageValue());
        assertTrue(left.get(4).isEmpty());

        RecipeHolder<CraftingRecipe> gearRecipe = find(gearPattern()).orElseThrow();
        assertEquals("electrical_power:iron_gear", gearRecipe.id().identifier().toString());
        assertEquals("electrical_power_base:iron_gear", id(gearRecipe.value().assemble(gearPattern())));
        // The gear recipe leaves nothing in the grid.
        assertTrue(gearRecipe.value().getRemainingItems(gearPattern()).stream().allMatch(ItemStack::isEmpty));
    }

    /** The last use breaks the hammer; a worn-out hammer, a second quartz or a stray item spoils the grid. */
    @Test
    void hammerWearsOutAndGridsMustBeExact() {
        ItemStack quartz = Play.stack("minecraft:quartz", 1);
        // A hammer at damage 19 is on its last use, and its cell is left empty after crafting.
        CraftingInput lastUse = grid(2, hammer(19), 6, quartz);
        assertTrue(find(lastUse).orElseThrow().value().getRemainingItems(lastUse).get(2).isEmpty());
        // At damage 20 the hammer no longer matches.
        assertTrue(find(grid(0, hammer(20), 1, quartz)).isEmpty());
        // A second quartz spoils the grid, as does the paper in the next check.
        assertTrue(find(grid(0, hammer(0), 1, quartz, 2, quartz.copy())).isEmpty());
        assertTrue(find(grid(0, hammer(0), 1, quartz, 2, Play.stack("minecraft:paper", 1))).isEmpty());

        CraftingInput gearWithCentre = gearPattern();
        List<ItemStack> cells = new ArrayList<>(gearWithCentre.items());
        // Filling the centre cell with a fifth ingot breaks the gear pattern.
        cells.set(4, Play.stack("minecraft:iron_ingot", 1));
        assertTrue(find(CraftingInput.of(3, 3, cells)).isEmpty());
        ItemStack ingot = Play.stack("minecraft:iron_ingot", 1);
        // Four ingots in a 2x2 grid do not match the gear either.
        assertTrue(find(CraftingInput.of(2, 2, List.of(ingot, ingot.copy(), ingot.copy(), ingot.copy()))).isEmpty());
    }
}
