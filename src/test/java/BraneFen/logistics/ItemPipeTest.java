/*
 * Tests item pipes running between two chests, and the face filter menu. line() builds SRC chest,
 * pipe and DST chest, then sets the pipe's west face to PULL, so items flow west to east. Helpers
 * insert through the item capability in committed transactions and count an item across all slots.
 * Filter tests open a face's menu with an empty-hand click, drive it with the same action payloads
 * the screen sends, and check menu slots and the latest overlay message key. PayloadDispatch's
 * sent list is cleared before a run so only that run's payloads are inspected.
 */
package BraneFen.logistics;

import static org.junit.jupiter.api.Assertions.*;

import BraneFen.Play;
import BraneFen.network.ItemPipeTravelPayload;
import BraneFen.network.PipeFaceFilterActionPayload;
import BraneFen.world.blockentity.ItemPipeBlockEntity;
import BraneFen.world.menu.PipeFaceFilterMenu;
import java.util.stream.IntStream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.registration.PayloadDispatch;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.Test;

/** Item pipes move items PULL side → other side, face filters (menu + payloads), memory card, travel payload. */
class ItemPipeTest {
    static final BlockPos SRC = new BlockPos(0, 64, 0);
    static final BlockPos PIPE = SRC.east();
    static final BlockPos DST = PIPE.east();

    static ResourceHandler<ItemResource> inv(Play p, BlockPos pos) {
        // The handler is looked up from the UP side for both chests and the pipe.
        return p.level.getCapability(Capabilities.Item.BLOCK, pos, Direction.UP);
    }

    static void put(Play p, BlockPos pos, Item item, int n) {
        try (Transaction tx = Transaction.openRoot()) {
            // The assertion requires the whole amount to fit, and the commit makes it stick.
            assertEquals(n, inv(p, pos).insert(ItemResource.of(item), n, tx));
            tx.commit();
        }
    }

    static int count(Play p, BlockPos pos, Item item) {
        ResourceHandler<ItemResource> h = inv(p, pos);
        int n = 0;
        // Sums every slot holding the item, because a chest may spread a stack over several slots.
        for (int i = 0; i < h.size(); i++) {
            if (h.getResource(i).is(item)) n += h.getAmountAsInt(i);
        }
        return n;
    }

    /** Two chests with a fast pipe between; the pipe's face toward SRC set to PULL with the configurator. */
    static Play line(String pipe) {
        Play p = Play.server();
        p.place("minecraft:chest", SRC);
        p.place(pipe, PIPE);
        p.place("minecraft:chest", DST);
        p.use(PIPE, Direction.WEST, Play.stack("configurator", 1));
        // Checking the mode name here means every test starts from a west face already confirmed
        // as PULL.
        assertEquals("PULL", ((ItemPipeBlockEntity) p.level.getBlockEntity(PIPE)).getSideMode(Direction.WEST).name());
        return p;
    }

    static PipeFaceFilterMenu openFilter(Play p, Direction face) {
        // An empty-hand click on a pipe face opens that face's filter menu.
        p.use(PIPE, face, ItemStack.EMPTY);
        return assertInstanceOf(PipeFaceFilterMenu.class, p.player.containerMenu);
    }

    @Test
    void pipeMovesItemsFromThePullSideAndSendsTheTravelAnimation() {
        Play p = line("item_pipe_silver");
        put(p, SRC, Items.IRON_INGOT, 5);
        // Clears earlier payloads so the travel payload found below comes from this transfer.
        PayloadDispatch.clearSent();
        p.tick(40);
        assertEquals(0, count(p, SRC, Items.IRON_INGOT));
        assertEquals(5, count(p, DST, Items.IRON_INGOT));
        ItemPipeTravelPayload travel = PayloadDispatch.sent().stream()
                .map(PayloadDispatch.Sent::payload)
                .filter(ItemPipeTravelPayload.class::isInstance).map(ItemPipeTravelPayload.class::cast)
                .findFirst().orElseThrow(() -> new AssertionError("no travel payload"));
        // The travel payload names the chest the items went into, DST.
        assertEquals(DST, travel.destination());

        // nothing flows back out of DST: the PULL face never pushes
        p.tick(40);
        assertEquals(5, count(p, DST, Items.IRON_INGOT));
    }

    @Test
    void aRingOfPipesCarriesItemsToTheChestBesideIt() {
        // SRC feeds PIPE, which sits in a 2×2 ring of pipes; the only way out is the chest east of the ring's far corner.
        Play p = line("item_pipe_silver");
        // DST's chest is replaced by a pipe, which closes the 2×2 ring with corner and
        // PIPE.south().
        p.level.removeBlock(DST, false);
        BlockPos corner = DST.south();
        p.place("item_pipe_silver", DST);
        p.place("item_pipe_silver", corner);
        p.place("item_pipe_silver", PIPE.south());
        p.place("minecraft:chest", corner.east());
        p.use(corner, Direction.EAST, Play.stack("configurator", 1));
        // The corner's east face, toward the output chest, is clicked twice with the configurator;
        // the test relies on the mode reached after two clicks letting items out there.
        p.use(corner, Direction.EAST, Play.stack("configurator", 1));
        put(p, SRC, Items.IRON_INGOT, 5);
        p.tick(200);
        assertEquals(5, count(p, corner.east(), Items.IRON_INGOT));
    }

    @Test
    void anInsertWhoseTransactionIsAbortedStartsNoCooldownOrTravel() {
        Play p = line("item_pipe_silver");
        PayloadDispatch.clearSent();
        try (Transaction tx = Transaction.openRoot()) {
            // The transaction is never committed, so the accepted ingot is rolled back; no
            // cooldown, delivery or travel payload may follow.
            assertEquals(1, p.level.getCapability(Capabilities.Item.BLOCK, PIPE, Direction.WEST).insert(ItemResource.of(Items.IRON_INGOT), 1, tx));
        }
        p.tick(5);
        assertEquals(0, count(p, DST, Items.IRON_INGOT));
        assertTrue(PayloadDispatch.sent().stream().noneMatch(s -> s.payload() instanceof ItemPipeTravelPayload));
    }

    @Test
    void everyTenItemsMovedShortenTheInterval() {
        Play p = line("item_pipe_copper");
        ItemPipeBlockEntity pipe = (ItemPipeBlockEntity) p.level.getBlockEntity(PIPE);
        assertEquals(14, pipe.getTransferIntervalTicks());
        put(p, SRC, Items.IRON_INGOT, 10);
        // The copper pipe's base interval is 14 ticks, so ten items need 14 × 10 = 140 ticks, plus
        // 2 of slack.
        p.tick(14 * 10 + 2);
        assertEquals(10, count(p, DST, Items.IRON_INGOT));
        // After ten items the interval drops from 14 to 11; 100 idle ticks then restore it to 14.
        assertEquals(11, pipe.getTransferIntervalTicks());
        p.tick(100);
        assertEquals(14, pipe.getTransferIntervalTicks(), "idle for 100 ticks: back to the base interval");
    }

    @Test
    void whitelistFilterOnAFaceLetsOnlyItsItemsThrough() {
        Play p = line("item_pipe_silver");
        PipeFaceFilterMenu menu = openFilter(p, Direction.EAST);
        assertEquals(Direction.EAST, menu.getFace());
        // Slot 0 takes the gold ingot as a whitelist entry.
        PayloadDispatch.sendToServer(p.player, PipeFaceFilterActionPayload.setSlot(PIPE, Direction.EAST, 0, new ItemStack(Items.GOLD_INGOT, 7)));
        // slot 1 is locked until a filter upgrade is installed
        PayloadDispatch.sendToServer(p.player, PipeFaceFilterActionPayload.setSlot(PIPE, Direction.EAST, 1, new ItemStack(Items.DIAMOND)));
        // Without an upgrade, slot 1 stays locked, so the diamond sent to it is dropped.
        assertTrue(menu.getSlot(1).getItem().isEmpty());
        p.player.getInventory().add(Play.stack("filter_upgrade", 1));
        // The shift-click moves the upgrade from the player's inventory into the menu.
        shiftClick(p, menu, Play.item("filter_upgrade"));
        PayloadDispatch.sendToServer(p.player, PipeFaceFilterActionPayload.setSlot(PIPE, Direction.EAST, 1, new ItemStack(Items.DIAMOND)));
        assertTrue(menu.getSlot(1).getItem().is(Items.DIAMOND), "one upgrade unlocks a second slot");

        put(p, SRC, Items.IRON_INGOT, 3);
        put(p, SRC, Items.GOLD_INGOT, 3);
        put(p, SRC, Items.DIAMOND, 1);
        p.tick(60);
        assertEquals(3, count(p, DST, Items.GOLD_INGOT));
        assertEquals(1, count(p, DST, Items.DIAMOND));
        // Gold and diamond match the whitelist and pass; all 3 iron stay in SRC.
        assertEquals(0, count(p, DST, Items.IRON_INGOT));
        assertEquals(3, count(p, SRC, Items.IRON_INGOT));

        // blacklist now: iron passes, gold would not
        PayloadDispatch.sendToServer(p.player, PipeFaceFilterActionPayload.cycleMode(PIPE, Direction.EAST));
        // After one mode cycle, iron is no longer blocked, so all 3 reach DST.
        p.tick(60);
        assertEquals(3, count(p, DST, Items.IRON_INGOT));
    }

    @Test
    void memoryCardSavesAndLoadsAFilter() {
        Play p = line("item_pipe_silver");
        p.player.getInventory().add(Play.stack("filter_memory_card", 1));
        PipeFaceFilterMenu menu = openFilter(p, Direction.EAST);
        PayloadDispatch.sendToServer(p.player, PipeFaceFilterActionPayload.setSlot(PIPE, Direction.EAST, 0, new ItemStack(Items.GOLD_INGOT)));
        PayloadDispatch.sendToServer(p.player, PipeFaceFilterActionPayload.saveFilter(PIPE, Direction.EAST));
        // With no card in the slot, saving only posts the need-card message.
        assertEquals("gui.electrical_power.pipe_filter.memory_need_card", key(p), "no card in the slot");

        shiftClick(p, menu, Play.item("filter_memory_card"));
        // The card is in the slot now; cycling before saving means the saved filter holds the gold
        // entry and the blacklist mode.
        PayloadDispatch.sendToServer(p.player, PipeFaceFilterActionPayload.cycleMode(PIPE, Direction.EAST));
        PayloadDispatch.sendToServer(p.player, PipeFaceFilterActionPayload.saveFilter(PIPE, Direction.EAST));
        assertEquals("gui.electrical_power.pipe_filter.memory_saved", key(p));
        shiftClick(p, menu, Play.item("filter_memory_card")); // card back to the inventory

        PipeFaceFilterMenu west = openFilter(p, Direction.WEST);
        // The card is moved into the west face's menu so it can be loaded there.
        shiftClick(p, west, Play.item("filter_memory_card"));
        PayloadDispatch.sendToServer(p.player, PipeFaceFilterActionPayload.loadFilter(PIPE, Direction.WEST));
        assertEquals("gui.electrical_power.pipe_filter.memory_loaded", key(p));
        assertTrue(west.getSlot(0).getItem().is(Items.GOLD_INGOT));
        // Mode ordinal 1 is the blacklist mode saved from the east face.
        assertEquals(1, west.filterModeOrdinal(), "blacklist came along");
        p.player.closeContainer();
        assertTrue(IntStream.range(0, p.player.getInventory().getContainerSize()).anyMatch(i -> p.player.getInventory().getItem(i).is(Play.item("filter_memory_card"))),
                "a card left in the slot comes back when the menu closes");

        // the west face now refuses gold: none is pulled
        put(p, SRC, Items.GOLD_INGOT, 2);
        p.tick(30);
        // The west face is the PULL face and now blacklists gold, so both ingots stay in SRC after
        // 30 ticks.
        assertEquals(2, count(p, SRC, Items.GOLD_INGOT));
    }

    @Test
    void upgradesTakenOutByOnePlayerAreGoneFromASecondPlayersMenu() {
        Play p = line("item_pipe_silver");
        p.player.getInventory().add(Play.stack("filter_upgrade", 3));
        PipeFaceFilterMenu mine = openFilter(p, Direction.EAST);
        shiftClick(p, mine, Play.item("filter_upgrade"));
        ServerPlayer other = p.run.join("other");
        other.setPos(0.5, 64, -3.5);
        // The hit point is PIPE's centre moved half a block east, which lies on its east face, so
        // the second player opens that same face's menu.
        other.gameMode.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(PIPE).add(0.5, 0, 0), Direction.EAST, PIPE, false));
        PipeFaceFilterMenu theirs = assertInstanceOf(PipeFaceFilterMenu.class, other.containerMenu);

        shiftClick(p, mine, Play.item("filter_upgrade"));
        theirs.clicked(theirs.upgradeMenuSlotIndex(), 0, ContainerInput.QUICK_MOVE, other);
        // Both players try to take the upgrades out; a total of three across both inventories
        // shows they came out once, not twice.
        assertEquals(3, upgrades(p.player) + upgrades(other), "the three installed upgrades come out once");
    }

    static int upgrades(ServerPlayer player) {
        var inv = player.getInventory();
        // Sums the filter upgrade count over every inventory slot, however the upgrades are
        // spread.
        return IntStream.range(0, inv.getContainerSize()).filter(i -> inv.getItem(i).is(Play.item("filter_upgrade"))).map(i -> inv.getItem(i).getCount()).sum();
    }

    static String key(Play p) {
        // Returns the text of the newest overlay message, which the tests compare to translation
        // keys.
        return p.player.overlayMessages.getLast().text();
    }

    /** Shift-clicks the slot holding the item (player inventory or the menu's card slot). */
    static void shiftClick(Play p, PipeFaceFilterMenu menu, Item item) {
        // Scans menu slots in index order and quick-moves the first one holding the item; if none
        // holds it, the test fails.
        for (int i = 0; i < menu.slots.size(); i++) {
            if (menu.getSlot(i).getItem().is(item)) {
                menu.clicked(i, 0, ContainerInput.QUICK_MOVE, p.player);
                return;
            }
        }
        fail("no " + item + " in the menu");
    }
}
