/*
 * Exercises the client screens of the mod's menus against a simulated game. Each test logs the
 * client in, has the server player open a menu by using a block or item, builds the bound screen
 * on the client copy of that menu, then draws frames into a recording GuiGraphicsExtractor or
 * clicks. It then checks what was drawn or which payloads reached the server. start must come
 * first in every test, since it logs in and empties the payload log that sent reads. screen,
 * frame, click and sent are shared by all tests, and drawOpened closes each screen so the next use
 * opens a fresh menu.
 */
package BraneFen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BraneFen.Play;
import BraneFen.network.EnergyMonitorConfigPayload;
import BraneFen.network.EnergyRelayActionPayload;
import BraneFen.network.MachineIoConfigPayload;
import BraneFen.world.blockentity.EnergyMonitorBlockEntity;
import BraneFen.world.blockentity.EnergyRelayCableBlockEntity;
import BraneFen.world.menu.PipeFaceFilterMenu;
import BraneFen.world.menu.ProcessorSlot;
import BraneFen.world.menu.TieredMachineMenu;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.registration.PayloadDispatch;
import org.junit.jupiter.api.Test;

/** Each menu the server opens gets its screen on the client copy of the menu, and the screens draw and send. */
class MenuScreensTest {
    /**
     * Both textures are scissored to show a partial fill, so blit finds them by these identifiers
     * and the tests read the scissor size to learn how much of each was drawn.
     */
    private static final Identifier ENERGY_FILL = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/energy_bar_fill.png");
    private static final Identifier PROGRESS_FULL = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/progression_full.png");

    /**
     * Logging in links the client to the server player, and clearing the log means sent later
     * counts only payloads caused by this test's own clicks.
     */
    private static Play start() {
        Play play = Play.client();
        Minecraft.getInstance().login(play.player);
        PayloadDispatch.clearSent();
        return play;
    }

    /** Builds the screen the client binds to the open menu's type, on the client copy of the menu. */
    private static AbstractContainerScreen<?> screen(Play play) {
        // containerMenu is the menu the server opened and clientMenu the copy rebuilt from the
        // menu's buffer; equal types show the buffer round trip kept the menu type.
        AbstractContainerMenu server = play.player.containerMenu;
        AbstractContainerMenu client = play.player.clientMenu;
        assertNotNull(server, "a menu opened");
        assertNotNull(client, "the client copy was built from the menu's buffer");
        assertSame(server.getType(), client.getType());
        // MenuScreens.open looks up the screen factory bound to the type; a null result means none
        // is bound, and the next assert then names the missing menu by its registry key.
        Screen screen = MenuScreens.open(client.getType(), client, Minecraft.getInstance().player.getInventory(), Component.literal("Title"));
        assertNotNull(screen, "a screen is bound to " + BuiltInRegistries.MENU.getKey(client.getType()));
        AbstractContainerScreen<?> container = (AbstractContainerScreen<?>) screen;
        // The screen must wrap this exact client menu so that clicks on it act on the menu the
        // server syncs.
        assertSame(client, container.getMenu());
        return container;
    }

    /**
     * Partial tick 0 draws one frame with no interpolation; the extractor keeps every blit, fill,
     * text and tooltip for later checks.
     */
    private static GuiGraphicsExtractor frame(Screen screen, int mouseX, int mouseY) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        screen.extractFrame(g, mouseX, mouseY, 0f);
        return g;
    }

    private static GuiGraphicsExtractor.Drawn blit(GuiGraphicsExtractor g, Identifier texture) {
        // Takes the first blit of the texture and fails the test, rather than returning nothing,
        // when there is none.
        return g.drawn("blit").stream().filter(d -> texture.equals(d.subject())).findFirst().orElseThrow(() -> new AssertionError("no blit of " + texture));
    }

    private static void click(Screen screen, double x, double y, int button) {
        // Button 0 is the left and 1 the right mouse button, as the tests use them.
        screen.mouseClicked(new MouseButtonEvent(x, y, button), false);
    }

    private static <T> List<T> sent(Class<T> type) {
        // Keeps only payloads sent toward the server that a handler took, of the given class, in
        // send order; a sent but unhandled payload is not counted.
        return PayloadDispatch.sent().stream().filter(s -> s.direction() == PayloadDispatch.Direction.TO_SERVER && s.handled())
                .map(PayloadDispatch.Sent::payload).filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void everyMenuOpensItsScreenAndDraws() {
        Play play = start();
        Set<MenuType<?>> opened = new HashSet<>();
        // Blocks that open a menu on a plain use, placed six blocks apart along x so none touches
        // the next.
        List<String> blocks = List.of("furnace", "crusher", "rolling_machine", "cable_extruder", "tree_extractor", "lithography_machine",
                "hydraulic_press", "chemical_treatment_chamber", "coal_generator", "solar_panel_basic", "solar_transformer_basic",
                "battery_t1", "basic_fluid_tank", "energy_monitor");
        List<BlockPos> clicks = new ArrayList<>();
        int x = 0;
        for (String id : blocks) {
            // x is raised before use, so the first block sits at x 6, the second at 12, and so on.
            BlockPos pos = new BlockPos(x += 6, 64, 0);
            play.place(id, pos);
            clicks.add(pos);
        }
        // ClientRig.meter builds the meter and returns the position the use must target.
        clicks.add(ClientRig.meter(play, new BlockPos(x += 6, 64, 0)));
        // The pipe is not in the use list: it gets a crusher east of it, and the face use further
        // down opens the menu for that face.
        BlockPos pipe = new BlockPos(x += 6, 64, 0);
        play.place("crusher", pipe.east());
        play.place("item_pipe_copper", pipe);
        BlockPos mast = new BlockPos(x += 6, 64, 0);
        // Stone goes under the mast first; flag 3 updates neighbours and sends the change to
        // clients.
        play.level.setBlock(mast.below(), Blocks.STONE.defaultBlockState(), 3);
        play.place("wind_turbine_mast", mast);
        clicks.add(mast);

        // Each use opens one menu, and drawOpened closes it before the next use.
        for (BlockPos pos : clicks) {
            play.use(pos, ItemStack.EMPTY);
            drawOpened(play, opened);
        }
        // The use on the pipe's east face, where the crusher sits, opens the menu tied to that
        // face.
        play.use(pipe, Direction.EAST, ItemStack.EMPTY);
        drawOpened(play, opened);
        // ClientRig.laserDrill builds the drill past the last position and returns the block to
        // use.
        BlockPos drill = ClientRig.laserDrill(play, new BlockPos(x + 10, 64, 0));
        play.use(drill, ItemStack.EMPTY);
        drawOpened(play, opened);

        // Collects every menu type registered under the mod's namespace; all 18 must have opened,
        // so a menu type no block here reaches makes both asserts fail.
        Set<MenuType<?>> all = BuiltInRegistries.MENU.keySet().stream().filter(id -> id.getNamespace().equals("electrical_power"))
                .map(BuiltInRegistries.MENU::getValue).collect(Collectors.toSet());
        assertEquals(18, all.size());
        assertEquals(all, opened);
        // The texture manager lists each requested texture that has no file, so any entry fails
        // the test.
        assertEquals(List.of(), Minecraft.getInstance().getTextureManager().missing(), "every texture the screens draw ships");
    }

    /**
     * Draws one frame with the mouse at 0, 0, checks the title text and at least two blits or
     * fills, then records the menu type as opened.
     */
    private static void drawOpened(Play play, Set<MenuType<?>> opened) {
        AbstractContainerScreen<?> screen = screen(play);
        GuiGraphicsExtractor g = frame(screen, 0, 0);
        String name = screen.getClass().getSimpleName();
        assertTrue(g.texts().contains("Title"), name + " draws its title");
        assertTrue(g.drawn("blit").size() + g.drawn("fill").size() > 1, name + " draws its background");
        opened.add(screen.getMenu().getType());
        // Closing ends the open menu, so the next use in the loop opens a new one instead of
        // finding this one.
        screen.onClose();
    }

    @Test
    void crusherScreenShowsProgressAndEnergyFromItsData() {
        Play play = start();
        BlockPos pos = new BlockPos(0, 64, 0);
        play.place("crusher", pos);
        // A creative generator above powers the crusher so its work can start.
        play.place("creative_generator", pos.above());
        play.use(pos, ItemStack.EMPTY);
        AbstractContainerMenu menu = play.player.containerMenu;
        // Each ProcessorSlot gets one micro processor and slot 0 eight coal; carrying the stack
        // and clicking with PICKUP puts it in through the menu's own insert rules.
        for (int i = 0; i < menu.slots.size(); i++) {
            ItemStack put = menu.slots.get(i) instanceof ProcessorSlot ? Play.stack("processor_micro", 1)
                    : i == 0 ? Play.stack("minecraft:coal", 8) : ItemStack.EMPTY;
            if (!put.isEmpty()) {
                menu.setCarried(put);
                menu.clicked(i, 0, ContainerInput.PICKUP, play.player);
            }
        }
        // Five ticks start the work without finishing it, as the progress assert below requires.
        play.tick(5);
        AbstractContainerScreen<?> screen = screen(play);
        // The screen centres a 176 by 166 panel, so left and top are its corner; the mouse at left
        // + 20, top + 40 rests on the energy bar, which gives the tooltip checked below.
        int left = (screen.width - 176) / 2;
        int top = (screen.height - 166) / 2;
        GuiGraphicsExtractor g = frame(screen, left + 20, top + 40);

        ContainerData data = ((TieredMachineMenu) screen.getMenu()).getMachineBlockEntity().getData();
        // Reads index 0 as progress, 1 as its maximum, 3 as stored energy and 5 as capacity,
        // straight from the block entity's data.
        int progress = data.get(0), max = data.get(1), energy = data.get(3), capacity = data.get(5);
        assertTrue(progress > 0 && progress < max, "the crusher is working: " + progress + "/" + max);
        assertTrue(energy > 0);
        // A full arrow is 24 pixels wide and partial widths round up: progress 30 of 200 gives
        // ceil(3.6) = 4 pixels.
        assertEquals((int) Math.ceil(progress * 24.0 / max), blit(g, PROGRESS_FULL).scissor().width(), "the arrow shows the progress");
        // A full bar is 42 pixels high: 1000 of 4000 energy gives ceil(10.5) = 11 pixels.
        assertEquals((int) Math.ceil(energy * 42.0 / capacity), blit(g, ENERGY_FILL).scissor().height(), "the bar shows the energy");
        String tooltip = String.join("\n", g.tooltip());
        assertTrue(tooltip.contains(Integer.toString(energy)) && tooltip.contains(Integer.toString(capacity)), tooltip);

        // Empty: no arrow, no fill.
        play.player.closeContainer();
        // A second crusher three blocks east has no input and no power, so its screen must draw
        // neither fill texture.
        play.place("crusher", pos.offset(3, 0, 0));
        play.use(pos.offset(3, 0, 0), ItemStack.EMPTY);
        GuiGraphicsExtractor idle = frame(screen(play), 0, 0);
        assertTrue(idle.drawn("blit").stream().noneMatch(d -> PROGRESS_FULL.equals(d.subject()) || ENERGY_FILL.equals(d.subject())));
        assertEquals(List.of(), Minecraft.getInstance().getTextureManager().missing());
    }

    @Test
    void ioPanelFaceClickSendsMachineIoConfig() {
        Play play = start();
        BlockPos pos = new BlockPos(0, 64, 0);
        play.place("crusher", pos);
        play.use(pos, ItemStack.EMPTY);
        AbstractContainerScreen<?> screen = screen(play);
        // Same 176 by 166 centring as the crusher screen.
        int left = (screen.width - 176) / 2;
        int top = (screen.height - 166) / 2;
        // Right-click on the toggle left of the GUI opens the panel; it slides open over a few frames.
        click(screen, left - 10, top + 10, 1);
        // Ten frames give the panel time to finish sliding open before clicks aim at its contents.
        for (int i = 0; i < 10; i++) {
            frame(screen, 0, 0);
        }
        // cx, cy are the centre of the face preview, measured from the GUI corner.
        double cx = left - 120 + 16 + 44;
        double cy = top + 13 + 42;
        // A right click on the input slot unselects the first channel: a face click then edits nothing.
        click(screen, left + 62 + 8, top + 32 + 8, 1);
        click(screen, cx, cy, 1);
        // Press and release make up one click on the preview, and the payload check comes only
        // after the release.
        screen.mouseReleased(new MouseButtonEvent(cx, cy, 1));
        assertEquals(List.of(), sent(MachineIoConfigPayload.class));
        // Selected again, a right click on the preview's centre cycles the face under it for that channel.
        click(screen, left + 62 + 8, top + 32 + 8, 1);
        click(screen, cx, cy, 1);
        screen.mouseReleased(new MouseButtonEvent(cx, cy, 1));

        List<MachineIoConfigPayload> sent = sent(MachineIoConfigPayload.class);
        assertEquals(1, sent.size(), "one face of one channel cycled");
        assertEquals(pos, sent.get(0).pos());
        // Channel 0 is the channel chosen again by the second slot click.
        assertEquals(MachineIoConfigPayload.ACTION_CYCLE, sent.get(0).action());
        assertEquals(0, sent.get(0).channelIndex());
        // Zoomed in, a click well off the centre still lands on the drawn cube.
        for (int i = 0; i < 10; i++) {
            // Ten upward scroll steps zoom the preview in; the frame after them lays out the
            // zoomed cube before the off centre click.
            screen.mouseScrolled(cx, cy, 0, 1);
        }
        frame(screen, 0, 0);
        // 35 pixels right of centre still lands on the enlarged cube, so the second cycle payload
        // proves the zoomed hit test.
        click(screen, cx + 35, cy, 1);
        screen.mouseReleased(new MouseButtonEvent(cx + 35, cy, 1));
        assertEquals(2, sent(MachineIoConfigPayload.class).size(), "the face under the cursor of the zoomed preview cycled");
        frame(screen, 0, 0);
        assertEquals(List.of(), Minecraft.getInstance().getTextureManager().missing(), "every texture the open panel draws ships");
    }

    @Test
    void pipeFilterSetWhileScrolledStaysWhereItWasSet() {
        Play play = start();
        BlockPos pos = new BlockPos(0, 64, 0);
        play.place("item_pipe_silver", pos);
        play.place("minecraft:chest", pos.east());
        play.use(pos, Direction.EAST, ItemStack.EMPTY);
        // Thirty upgrades are quick moved from every slot that holds them into the menu; with the
        // first entry that makes 31 entries.
        play.player.getInventory().add(Play.stack("filter_upgrade", 30));
        AbstractContainerMenu server = play.player.containerMenu;
        for (int i = 0; i < server.slots.size(); i++) {
            if (server.getSlot(i).getItem().is(Play.item("filter_upgrade"))) {
                server.clicked(i, 0, ContainerInput.QUICK_MOVE, play.player);
            }
        }
        // One tick syncs the server menu into the client copy before the screen is built.
        play.tick(1);
        AbstractContainerScreen<?> screen = screen(play);
        PipeFaceFilterMenu client = (PipeFaceFilterMenu) screen.getMenu();
        // Nine entries per row turn 31 into four rows; one more than the three shown gives a
        // largest scroll row of 1.
        assertEquals(1, client.maxScrollRow(), "31 unlocked entries make a fourth row");
        int left = (screen.width - 176) / 2;
        // This screen is 176 high, so its top differs from the 166 high machine screens.
        int top = (screen.height - 176) / 2;
        // A scroll of -1 moves the grid down one row, so the first row drawn now holds entries 9
        // to 17.
        screen.mouseScrolled(left + 20, top + 20, 0, -1);
        client.setCarried(new ItemStack(Items.DIAMOND));
        // Left clicking the first cell with a diamond carried sets a filter; client slot 0 shows
        // whatever entry sits in that cell, so it holds the diamond only if the scroll was
        // applied.
        click(screen, left + 9, top + 18, 0);
        play.tick(1);
        assertTrue(client.getSlot(0).getItem().is(Items.DIAMOND), "the first cell of the second row shows entry 9");
    }

    @Test
    void meterAndMonitorScreensSendTheirPayloads() {
        Play play = start();
        BlockPos pos = ClientRig.meter(play, new BlockPos(0, 64, 0));
        play.use(pos, ItemStack.EMPTY);
        AbstractContainerScreen<?> meterScreen = screen(play);
        EnergyRelayCableBlockEntity meter = (EnergyRelayCableBlockEntity) play.level.getBlockEntity(pos);
        // Index 1 of the meter's data is 0 when it measures IN and otherwise OUT, which the drawn
        // label must match.
        int measured = meter.getDataAccess().get(1);
        assertTrue(frame(meterScreen, 0, 0).texts().contains(measured == 0 ? "IN" : "OUT"));
        // The first button toggles what the meter measures.
        var mode = meterScreen.renderables().get(0);
        // One pixel inside the widget's corner lands on the button.
        click(meterScreen, mode.getX() + 1, mode.getY() + 1, 0);
        List<EnergyRelayActionPayload> relay = sent(EnergyRelayActionPayload.class);
        assertEquals(1, relay.size());
        assertEquals(EnergyRelayActionPayload.ACTION_TOGGLE_MODE, relay.get(0).action());
        // 1 - measured turns 0 into 1 and 1 into 0; the server value has already changed because
        // sent only counts handled payloads.
        assertEquals(1 - measured, meter.getDataAccess().get(1), "the server meter measures the other side");
        assertTrue(frame(meterScreen, 0, 0).texts().contains(measured == 0 ? "OUT" : "IN"));
        meterScreen.onClose();

        BlockPos monitorPos = new BlockPos(10, 64, 0);
        play.place("energy_monitor", monitorPos);
        play.use(monitorPos, ItemStack.EMPTY);
        AbstractContainerScreen<?> monitorScreen = screen(play);
        EnergyMonitorBlockEntity monitor = (EnergyMonitorBlockEntity) play.level.getBlockEntity(monitorPos);
        // Read before the click so the toggled value can be compared after it.
        boolean totals = monitor.getDisplayPrefs().showTotals;
        // The first button toggles the totals line.
        var showTotals = monitorScreen.renderables().get(0);
        click(monitorScreen, showTotals.getX() + 1, showTotals.getY() + 1, 0);
        List<EnergyMonitorConfigPayload> config = sent(EnergyMonitorConfigPayload.class);
        assertEquals(1, config.size());
        assertEquals(!totals, monitor.getDisplayPrefs().showTotals, "the server monitor took the setting");
    }

    @Test
    void bookAndMapScreensDrawShippedTextures() {
        Play play = start();
        Minecraft mc = Minecraft.getInstance();
        for (String id : List.of("how_to_create_energy", "wind_map")) {
            ItemStack held = Play.stack(id, 1);
            mc.player.setItemInHand(InteractionHand.MAIN_HAND, held);
            // Using the item opens its screen on the client, which mc.gui.screen() then returns.
            held.getItem().use(mc.level, mc.player, InteractionHand.MAIN_HAND);
            Screen screen = mc.gui.screen();
            assertNotNull(screen, id + " opens its screen");
            assertTrue(frame(screen, 0, 0).drawn("blit").size() > 0);
            // The book's forward arrow (its second widget) leads to the inner pages, another background and the home button.
            if (screen.renderables().size() > 1) {
                var forward = screen.renderables().get(1);
                click(screen, forward.getX() + 2, forward.getY() + 2, 0);
                frame(screen, 0, 0);
            }
            // Clearing the screen lets the next item's use open and return its own screen.
            mc.gui.setScreen(null);
        }
        assertEquals(List.of(), mc.getTextureManager().missing());
    }
}
