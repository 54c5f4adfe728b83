/*
 * Drives the guide book screen on a test client. Using the how_to_create_energy item opens a
 * screen, and each helper renders one frame into a GuiGraphicsExtractor and searches what was
 * recorded under kinds such as "text", "item", "blit" and "pip". Navigation uses real input
 * events: forward clicks the second renderable button, links and item icons are clicked just
 * inside where they were drawn, and keys 68 and 65 turn pages. openAtStepPage chains these from
 * the cover through the contents to a step and onward. The tests check contents jumps, recipes on
 * crafting pages, the home icon, cover rules and a JEI crafting lookup.
 */
package BraneFen.clientjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BraneFen.Play;
import BraneFen.client.jei.CableProcessorRecipeManagerPlugin;
import BraneFen.client.manual.GuideBookScreen;

import java.util.List;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.library.focus.Focus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.junit.jupiter.api.Test;

class GuideBookTest {

    private static GuiGraphicsExtractor frame(Screen screen) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        // Each call records a fresh frame, so the frame must be taken again after every click or
        // key before the page is read.
        screen.extractFrame(g, 0, 0, 0f);
        return g;
    }

    private static GuiGraphicsExtractor.Drawn text(GuiGraphicsExtractor g, String start) {
        // Returns the first drawn text that starts with the prefix, so "Step 1" would also match a
        // longer title that begins with those characters. If nothing matches, the test fails and
        // the message lists every text in the frame.
        return g.drawn("text").stream().filter(d -> ((String) d.subject()).startsWith(start)).findFirst()
                .orElseThrow(() -> new AssertionError("no text " + start + " in " + g.texts()));
    }

    private static List<Item> items(GuiGraphicsExtractor g) {
        // Items come back in drawn order, which the recipe assertions rely on: ingredients first,
        // then the result.
        return g.drawn("item").stream().map(d -> ((ItemStack) d.subject()).getItem()).toList();
    }

    /** Clicks the forward page arrow (left button), as the book's own arrow does. */
    private static void forward(Screen screen) {
        // Index 1 among the renderables is taken as the forward arrow; index 0 is the back button
        // the navigation test reads. The click lands 2 pixels inside the arrow's top-left corner.
        Button arrow = screen.renderables().get(1);
        screen.mouseClicked(new MouseButtonEvent(arrow.getX() + 2, arrow.getY() + 2, 0), false);
    }

    /** Opens the book in hand, follows the contents link to the step, then turns pages until one shows the text. */
    private static Screen openAtStepPage(String step, String text) {
        Play p = Play.client();
        Minecraft mc = Minecraft.getInstance();
        mc.login(p.player);
        // Item.use is called directly without placing the book in the hand, and the screen it
        // opens is read back from mc.gui.
        Play.item("how_to_create_energy").use(mc.level, mc.player, InteractionHand.MAIN_HAND);
        Screen screen = mc.gui.screen();
        forward(screen);
        GuiGraphicsExtractor.Drawn link = text(frame(screen), step);
        // Adding 1 to the drawn text's x and y lands the click just inside the link's top-left
        // corner.
        screen.mouseClicked(new MouseButtonEvent(link.x() + 1, link.y() + 1, 1), false);
        GuiGraphicsExtractor page = frame(screen);
        // The loop makes at most twelve turns. If the text never appears, the screen is returned
        // on whatever page it reached, and the caller's assertions fail.
        for (int i = 0; i < 12 && !page.texts().contains(text); i++) {
            forward(screen);
            page = frame(screen);
        }
        return screen;
    }

    @Test
    void bookOpensTocJumpsAndCraftPageShowsShippedRecipe() {
        Play p = Play.client();
        Minecraft mc = Minecraft.getInstance();
        mc.login(p.player);
        ItemStack book = Play.stack("how_to_create_energy", 1);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, book);
        // Unlike openAtStepPage, this test also puts the book in the main hand before using it.
        book.getItem().use(mc.level, mc.player, InteractionHand.MAIN_HAND);
        // assertInstanceOf checks the class of the opened screen and returns it already typed.
        GuideBookScreen screen = assertInstanceOf(GuideBookScreen.class, mc.gui.screen());

        forward(screen);
        GuiGraphicsExtractor toc = frame(screen);
        GuiGraphicsExtractor.Drawn link = text(toc, "Step 3");
        // The book's links answer its primary click (button 1 throughout the mod's screens).
        screen.mouseClicked(new MouseButtonEvent(link.x() + 1, link.y() + 1, 1), false);
        assertTrue(frame(screen).texts().stream().anyMatch(t -> t.startsWith("Step 3")));

        // Step 3's text runs over a second page; its first crafting page follows.
        GuiGraphicsExtractor craft = frame(screen);
        // Makes up to three turns from the step's first page until the crafting page showing
        // Quartz Powder appears.
        for (int i = 0; i < 3 && !craft.texts().contains("Quartz Powder"); i++) {
            forward(screen);
            craft = frame(screen);
        }
        // Called only for its failure: it throws if no drawn text starts with Quartz Powder.
        text(craft, "Quartz Powder");
        // data/electrical_power/recipe/hammer_quartz_dust.json: hammer + quartz -> quartz dust
        assertEquals(List.of(Play.item("hammer"), Play.item("minecraft:quartz"), Play.item("electrical_power_base:quartz_dust")),
                items(craft));
    }

    @Test
    void clickingAnIngredientOpensItsOwnCraftingPage() {
        Screen screen = openAtStepPage("Step 1", "Steam Turbine");
        GuiGraphicsExtractor page = frame(screen);
        // data/electrical_power/recipe/steam_turbine.json: the turbine in its grid links to the Turbine page
        GuiGraphicsExtractor.Drawn turbine = page.drawn("item").stream()
                .filter(d -> ((ItemStack) d.subject()).is(Play.item("turbine"))).findFirst().orElseThrow();
        // Clicking the turbine item in the recipe grid follows its link. The next frame must be
        // the Turbine page, showing the turbine recipe's five ingredient slots and then the
        // result.
        screen.mouseClicked(new MouseButtonEvent(turbine.x() + 1, turbine.y() + 1, 1), false);
        page = frame(screen);
        assertTrue(page.texts().contains("Turbine"), page.texts().toString());
        // data/electrical_power/recipe/turbine.json
        Item iron = Play.item("minecraft:iron_ingot");
        assertEquals(List.of(iron, iron, Play.item("minecraft:copper_ingot"), iron, iron, Play.item("turbine")), items(page));

        // JEI: a processor focus finds its crafting recipe through the cable/processor plugin
        List<?> micro = new CableProcessorRecipeManagerPlugin().getRecipes(RecipeTypes.CRAFTING,
                Focus.of(RecipeIngredientRole.OUTPUT, Play.stack("processor_micro", 1)));
        assertEquals(List.of(Identifier.parse("electrical_power:processor_micro")),
                micro.stream().map(r -> ((RecipeHolder<?>) r).id().identifier()).toList());
    }

    private static boolean homeIconDrawn(GuiGraphicsExtractor g) {
        // The home icon is recognised by a blit whose subject text contains home_icon.
        return g.drawn("blit").stream().anyMatch(d -> d.subject().toString().contains("home_icon"));
    }

    @Test
    void navigationRulesHomeKeysArrowsAndReopening() {
        Play p = Play.client();
        Minecraft mc = Minecraft.getInstance();
        mc.login(p.player);
        Item book = Play.item("how_to_create_energy");
        book.use(mc.level, mc.player, InteractionHand.MAIN_HAND);
        Screen screen = mc.gui.screen();
        // The back button is kept in a variable so its visible flag can be checked again after
        // later navigation.
        Button back = screen.renderables().get(0);
        assertFalse(back.visible, "no way back from the cover");

        screen.keyPressed(new KeyEvent(68, 0, 0)); // D: the default "right" key turns the page
        GuiGraphicsExtractor toc = frame(screen);
        // The contents page draws no home icon, while the step page reached from it must draw one.
        assertFalse(homeIconDrawn(toc), "no home icon on the contents page");
        GuiGraphicsExtractor.Drawn link = text(toc, "Step 2");
        screen.mouseClicked(new MouseButtonEvent(link.x() + 1, link.y() + 1, 1), false);
        GuiGraphicsExtractor page = frame(screen);
        text(page, "Step 2");
        // orElseThrow fails the test if the step page draws no home icon.
        GuiGraphicsExtractor.Drawn home = page.drawn("blit").stream()
                .filter(d -> d.subject().toString().contains("home_icon")).findFirst().orElseThrow();
        screen.mouseClicked(new MouseButtonEvent(home.x() + 1, home.y() + 1, 1), false);
        // Clicking home returns to the contents page, recognised by its "1. Progression Order"
        // text.
        text(frame(screen), "1. Progression Order");

        screen.keyPressed(new KeyEvent(65, 0, 0)); // A: back to the cover
        // Pressing A from the contents page returns to the cover, where the back button is hidden
        // again.
        assertFalse(back.visible);
        assertTrue(frame(screen).drawn("blit").stream().anyMatch(d -> d.subject().toString().contains("cover_page")));

        book.use(mc.level, mc.player, InteractionHand.MAIN_HAND);
        // Using the book again opens a new screen object rather than the previous one.
        assertNotSame(screen, mc.gui.screen());
        assertTrue(frame(mc.gui.screen()).drawn("blit").stream().anyMatch(d -> d.subject().toString().contains("cover_page")),
                "a reopened book starts on its cover");
    }

    @Test
    void multiblockPageShowsItsPreviewAndMaterials() {
        // Step 1 ends on the steam generator's preview page, after its eight crafting pages
        GuiGraphicsExtractor page = frame(openAtStepPage("Step 1", "Materials:"));
        // The page must have exactly one drawn element of kind pip, and the items drawn on it must
        // include the steam boiler.
        assertEquals(1, page.drawn("pip").size());
        assertTrue(items(page).contains(Play.item("steam_boiler")), items(page).toString());
    }
}
