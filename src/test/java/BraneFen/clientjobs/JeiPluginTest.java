package BraneFen.clientjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BraneFen.Play;
import BraneFen.client.jei.BraneFenJeiRecipeTypes;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.library.load.PluginRegistrations;
import mezz.jei.library.recipes.JeiRecipeManager;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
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
        assertEquals(List.of(), reg.failures);
        Map<IRecipeType<?>, String> machines = Map.of(
                BraneFenJeiRecipeTypes.CRUSHER, "crusher_coal_to_graphite_dust",
                BraneFenJeiRecipeTypes.ROLLING, "rolling_copper_cable",
                BraneFenJeiRecipeTypes.LITHOGRAPHY, "lithography_basic_pcb",
                BraneFenJeiRecipeTypes.HYDRAULIC_PRESS, "hydraulic_press_resin_impregnated_paper",
                BraneFenJeiRecipeTypes.CHEMICAL_TREATMENT_CHAMBER, "chemical_treatment_chamber_n_type_wafer");
        for (IRecipeType<?> type : machines.keySet()) {
            assertTrue(reg.categories.containsKey(type), type.getUid().toString());
        }
        assertEquals(Play.item("crusher"), reg.catalysts.get(BraneFenJeiRecipeTypes.CRUSHER).getFirst().getItem());
        assertTrue(reg.infoPages.stream().anyMatch(page -> page.ingredients().stream()
                .anyMatch(i -> ((ItemStack) i).is(Play.item("crusher")))));
        assertEquals(3, reg.recipeManagerPlugins.size());

        Minecraft.getInstance().login(p.player);
        JeiRecipeManager jrm = Launcher.jeiRuntime().getJeiRecipeManager();
        // Each machine category shows the recipe its shipped file loaded (data/electrical_power/recipe/).
        machines.forEach((type, file) -> {
            Object loaded = p.level.getServer().getRecipeManager().getRecipes().stream()
                    .filter(h -> h.id().identifier().getPath().equals(file)).findFirst().orElseThrow().value();
            assertTrue(visible(jrm, type).contains(loaded), file);
        });
        Set<Identifier> crafting = visible(jrm, RecipeTypes.CRAFTING).stream()
                .map(r -> ((RecipeHolder<?>) r).id().identifier()).collect(Collectors.toSet());
        assertTrue(crafting.contains(Identifier.parse("electrical_power:iron_gear")), crafting.toString());
        assertTrue(crafting.contains(Identifier.parse("electrical_power:hammer_quartz_dust")), crafting.toString());
    }
}
