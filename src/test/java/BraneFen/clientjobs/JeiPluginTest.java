/*
 * Checks the mod's JEI plugin on a test client through the launcher's JEI runtime. It covers the
 * registrations the plugin made (categories, catalysts, info pages, recipe manager plugins,
 * subtypes, recipes) and what the JeiRecipeManager then shows. shipped finds a recipe loaded by
 * the server's recipe manager by its id path. visible and lookup ask JEI for a type's recipes
 * without and with a focus, so the tests can assert that a shipped recipe value is among those
 * shown. The manager lookups run only after the client logs in.
 */
package BraneFen.clientjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BraneFen.Play;
import BraneFen.client.jei.BatteryJeiRecipe;
import BraneFen.client.jei.BraneFenJeiPlugin;
import BraneFen.client.jei.BraneFenJeiRecipeTypes;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.library.focus.Focus;
import mezz.jei.library.load.PluginRegistrations;
import mezz.jei.library.recipes.JeiRecipeManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.neoforged.fml.launch.Launcher;

import org.junit.jupiter.api.Test;

class JeiPluginTest {

    /** What JEI shows for the type: the recipe lookup without a focus. */
    private static <T> List<T> visible(JeiRecipeManager jrm, IRecipeType<T> type) {
        return jrm.createRecipeLookup(type).get().toList();
    }

    @Test
    void pluginRegistersAndRuntimeRefreshPushesShippedRecipes() {
        Play p = Play.client();
        PluginRegistrations reg = Launcher.jeiRuntime().getRegistrations();
        // An empty failures list means plugin registration recorded no failures.
        assertEquals(List.of(), reg.failures);
        // Each machine type maps to the id path of one shipped recipe it must show, and each key
        // must also be a registered category.
        Map<IRecipeType<?>, String> machines = Map.of(
                BraneFenJeiRecipeTypes.CRUSHER, "crusher_coal_to_graphite_dust",
                BraneFenJeiRecipeTypes.ROLLING, "rolling_copper_cable",
                BraneFenJeiRecipeTypes.LITHOGRAPHY, "lithography_basic_pcb",
                BraneFenJeiRecipeTypes.HYDRAULIC_PRESS, "hydraulic_press_resin_impregnated_paper",
                BraneFenJeiRecipeTypes.CHEMICAL_TREATMENT_CHAMBER, "chemical_treatment_chamber_n_type_wafer");
        for (IRecipeType<?> type : machines.keySet()) {
            assertTrue(reg.categories.containsKey(type), type.getUid().toString());
        }
        // The crusher must be the first catalyst of the crusher category and must also appear on
        // an info page.
        assertEquals(Play.item("crusher"), reg.catalysts.get(BraneFenJeiRecipeTypes.CRUSHER).getFirst().getItem());
        assertTrue(reg.infoPages.stream().anyMatch(page -> page.ingredients().stream()
                .anyMatch(i -> ((ItemStack) i).is(Play.item("crusher")))));
        // Exactly three recipe manager plugins must be registered, plus a subtype entry for the
        // rubber log.
        assertEquals(3, reg.recipeManagerPlugins.size());
        assertTrue(reg.subtypes.containsKey(Play.item("electrical_power_base:rubber_log")));

        Minecraft.getInstance().login(p.player);
        JeiRecipeManager jrm = Launcher.jeiRuntime().getJeiRecipeManager();
        // Each machine category shows the recipe its shipped file loaded (data/electrical_power/recipe/).
        machines.forEach((type, file) -> {
            // shipped returns the recipe value rather than its holder, so the visible list must
            // contain that value.
            assertTrue(visible(jrm, type).contains(shipped(p, file)), file);
        });
        // The crafting lookup yields RecipeHolder entries, so their ids are compared instead.
        Set<Identifier> crafting = visible(jrm, RecipeTypes.CRAFTING).stream()
                .map(r -> ((RecipeHolder<?>) r).id().identifier()).collect(Collectors.toSet());
        assertTrue(crafting.contains(Identifier.parse("electrical_power:iron_gear")), crafting.toString());
        assertTrue(crafting.contains(Identifier.parse("electrical_power:hammer_quartz_dust")), crafting.toString());
    }

    /** The battery page's largest-cluster line, for the T3 recipe the plugin registered. */
    @Test
    @SuppressWarnings("unchecked")
    void batteryPageShowsTheLargestClusterTotal() {
        Play.client();
        PluginRegistrations reg = Launcher.jeiRuntime().getRegistrations();
        var category = (IRecipeCategory<BatteryJeiRecipe>) reg.categories.get(BraneFenJeiRecipeTypes.BATTERY);
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        // Draws the third registered battery recipe at 0,0 with a null slots view. The exact
        // formatted line is then searched for among the recorded texts.
        category.draw((BatteryJeiRecipe) reg.recipes.get(BraneFenJeiRecipeTypes.BATTERY).get(2), null, g, 0, 0);
        assertTrue(g.texts().contains("Largest cluster: 52.43G FE"), g.texts().toString());
    }

    private static <T> List<T> lookup(JeiRecipeManager jrm, IRecipeType<T> type, RecipeIngredientRole role, String item) {
        // A single focus narrows the lookup to recipes in which that item fills the given role.
        return jrm.createRecipeLookup(type).limitFocus(List.of(Focus.of(role, Play.stack(item, 1)))).get().toList();
    }

    private static Object shipped(Play p, String file) {
        // Matches on the id's path only, ignoring the namespace; orElseThrow fails the test when
        // no recipe has that path.
        return p.level.getServer().getRecipeManager().getRecipes().stream()
                .filter(h -> h.id().identifier().getPath().equals(file)).findFirst().orElseThrow().value();
    }

    /** What a player finds by asking JEI about an item: the categories lay out each recipe's slots. */
    @Test
    void focusedLookupsFindRecipesThroughTheirLayouts() {
        Play p = Play.client();
        Minecraft.getInstance().login(p.player);
        JeiRecipeManager jrm = Launcher.jeiRuntime().getJeiRecipeManager();
        Object coalToGraphite = shipped(p, "crusher_coal_to_graphite_dust");

        assertTrue(lookup(jrm, BraneFenJeiRecipeTypes.CRUSHER, RecipeIngredientRole.INPUT, "minecraft:coal").contains(coalToGraphite));
        assertTrue(lookup(jrm, BraneFenJeiRecipeTypes.CRUSHER, RecipeIngredientRole.OUTPUT, "minecraft:redstone").contains(coalToGraphite),
                "the secondary result is an output slot");
        // Paper as an input focus must not find the coal recipe, which shows the focus actually
        // filters.
        assertFalse(lookup(jrm, BraneFenJeiRecipeTypes.CRUSHER, RecipeIngredientRole.INPUT, "minecraft:paper").contains(coalToGraphite));
        // An output focus on the n-type wafer must return exactly one recipe, the shipped chemical
        // treatment one.
        assertEquals(List.of(shipped(p, "chemical_treatment_chamber_n_type_wafer")),
                lookup(jrm, BraneFenJeiRecipeTypes.CHEMICAL_TREATMENT_CHAMBER, RecipeIngredientRole.OUTPUT, "n_type_wafer"));
        // A crafting-station focus on the crusher finds the recipe through the category's
        // catalyst.
        assertTrue(lookup(jrm, BraneFenJeiRecipeTypes.CRUSHER, RecipeIngredientRole.CRAFTING_STATION, "crusher").contains(coalToGraphite));
        // the advanced plugin answers rubber logs with their planks recipe
        assertFalse(lookup(jrm, RecipeTypes.CRAFTING, RecipeIngredientRole.INPUT, "electrical_power_base:rubber_log").isEmpty());
    }

    /** A shaped recipe smaller than the grid shows its tag slots as the preferred item, as a full grid does. */
    @Test
    void aOneRowShapedRecipeShowsItsTagsAsItems() {
        Play p = Play.client();
        Minecraft.getInstance().login(p.player);
        // Takes the nickel fluid pipe recipe from the list the plugin pushed to JEI and casts its
        // first display to a shaped display.
        ShapedCraftingRecipeDisplay pipe = (ShapedCraftingRecipeDisplay) BraneFenJeiPlugin.craftingRecipesPushedToJei().stream()
                .filter(h -> h.id().identifier().getPath().equals("fluid_pipe_nickel")).findFirst().orElseThrow()
                .value().display().getFirst();
        // No ingredient slot may remain a tag slot display.
        assertFalse(pipe.ingredients().stream().anyMatch(SlotDisplay.TagSlotDisplay.class::isInstance), pipe.toString());
    }
}
