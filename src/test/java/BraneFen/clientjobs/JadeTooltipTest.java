/*
 * Checks the Jade tooltips for batteries, resin cauldrons and the coal steam generator on a test
 * client. look runs both halves of a Jade lookup: the server data for a block, then the client
 * tooltip built from that tag. It keeps only lines whose content is a Component. args picks the
 * first line whose text equals a key under message.electrical_power.jade. and returns its
 * arguments, which the tests compare with values read from the blocks. insert adds items through a
 * block's item capability in a committed transaction. The second test covers an incomplete battery
 * cluster, a generator's extension block and an empty cauldron.
 */
package BraneFen.clientjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BraneFen.Play;
import BraneFen.client.screen.BatteryScreen;
import BraneFen.world.blockentity.CoalSteamGeneratorBlockEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.launch.Launcher;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

class JadeTooltipTest {
    static final BlockPos POS = new BlockPos(0, 64, 0);

    /** Jade's look at a block: the server half's tag, then the client tooltip built from it; the lines by key. */
    static List<Component> look(Play p, BlockPos pos) {
        var tag = Launcher.jade().serverData(p.level, pos);
        // The server half reads p.level and the client half reads Minecraft's level, with the tag
        // as the only value passed between them.
        return Launcher.jade().tooltip(Minecraft.getInstance().level, pos, tag).getTooltip().lines().stream()
                .filter(line -> line.content() instanceof Component).map(line -> (Component) line.content()).toList();
    }

    static List<Object> args(List<Component> lines, String key) {
        // Matches the whole translation key, not a prefix. A missing key fails the test, and the
        // message lists all lines.
        return lines.stream().filter(c -> c.text().equals("message.electrical_power.jade." + key)).findFirst()
                .orElseThrow(() -> new AssertionError("no " + key + " line in " + lines)).args();
    }

    static int insert(Play p, BlockPos pos, Direction side, String id, int n) {
        ResourceHandler<ItemResource> items = p.level.getCapability(Capabilities.Item.BLOCK, pos, side);
        try (Transaction tx = Transaction.openRoot()) {
            // Each item is the resource of a one-item stack of the given id. The return value is
            // how many items the block accepted: 2 for paper in the cauldron and 1 for coal in the
            // generator.
            int moved = items.insert(ItemResource.of(Play.stack(id, 1)), n, tx);
            tx.commit();
            return moved;
        }
    }

    @Test
    void batteryCauldronAndCoalGeneratorTooltips() {
        Play p = Play.client();
        Minecraft.getInstance().login(p.player);

        p.place("battery_t1", POS);
        p.place("battery_t1", POS.east());
        p.place("creative_generator", POS.west());
        // Two batteries sit side by side next to a creative generator, and after ten ticks the
        // first battery holds energy.
        p.tick(10);
        long stored = p.level.getCapability(Capabilities.Energy.BLOCK, POS, Direction.UP).getAmountAsLong();
        assertTrue(stored > 0);
        // The second battery's line must show the amount read from the first battery, over
        // 200,000, with both figures formatted by BatteryScreen.formatFe.
        assertEquals(List.of(BatteryScreen.formatFe(stored), BatteryScreen.formatFe(200_000)),
                args(look(p, POS.east()), "battery.energy"));

        BlockPos cauldron = POS.offset(0, 0, 5);
        p.place("minecraft:cauldron", cauldron);
        // A resin bucket is used on an empty cauldron, and two sheets of paper are then inserted
        // from above.
        p.use(cauldron, Play.stack("resin_bucket", 1));
        assertEquals(2, insert(p, cauldron, Direction.UP, "minecraft:paper", 2));
        List<Component> cauldronLines = look(p, cauldron);
        // The resin line reads 800 of 1000 and the soaking line counts 2 sheets.
        assertEquals(List.of(800, 1000), args(cauldronLines, "resin_cauldron.resin"));
        assertEquals(List.of(2), args(cauldronLines, "resin_cauldron.soaking"));

        BlockPos gen = POS.offset(0, 0, 10);
        p.place("coal_generator", gen);
        p.use(gen, Play.stack("processor_micro", 1));
        AbstractContainerMenu menu = p.player.containerMenu;
        // Shift-moves each menu slot holding a micro processor, as a player would, before water
        // and coal are added.
        for (int i = 0; i < menu.slots.size(); i++) {
            if (menu.getSlot(i).getItem().is(Play.item("processor_micro"))) {
                menu.quickMoveStack(p.player, i);
            }
        }
        p.use(gen, Play.stack("minecraft:water_bucket", 1));
        // Coal goes in through the west face, and 20 ticks later the generator must hold both
        // energy and water.
        assertEquals(1, insert(p, gen, Direction.WEST, "minecraft:coal", 1));
        p.tick(20);
        var coal = (CoalSteamGeneratorBlockEntity) p.level.getBlockEntity(gen);
        int energy = coal.getEnergyStorage().getAmountAsInt();
        assertTrue(energy > 0);
        assertTrue(coal.getFluidTank().getAmountAsInt(0) > 0);
        List<Component> genLines = look(p, gen);
        // The water line shows the tank's current amount over 16000, and the energy line shows the
        // stored energy over 250000.
        assertEquals(List.of(coal.getFluidTank().getAmountAsInt(0), 16000), args(genLines, "coal_generator.water"));
        assertEquals(List.of(energy, 250000), args(genLines, "coal_generator.energy"));
    }

    static boolean has(List<Component> lines, String key) {
        return lines.stream().anyMatch(c -> c.text().equals("message.electrical_power.jade." + key));
    }

    @Test
    void invalidClusterExtensionBlockAndEmptyCauldron() {
        Play p = Play.client();
        Minecraft.getInstance().login(p.player);

        for (int i = 0; i < 3; i++) {
            p.place("battery_t1", POS.offset(i, 0, 0));
        }
        // After three batteries in a row and 3 ticks, the third battery reports an incomplete
        // cluster of three members and has no io line.
        p.tick(3);
        List<Component> battery = look(p, POS.offset(2, 0, 0));
        assertTrue(has(battery, "battery.incomplete"));
        assertFalse(has(battery, "battery.io"));
        assertEquals(List.of(3), args(battery, "battery.members"));

        BlockPos gen = POS.offset(0, 0, 10);
        p.place("coal_generator", gen);
        // One water bucket gives 1000 of the 16000 water capacity, read through the block above
        // the generator.
        p.use(gen, Play.stack("minecraft:water_bucket", 1));
        // the extension block above the generator reports its master's tanks
        assertEquals(List.of(1000, 16000), args(look(p, gen.above()), "coal_generator.water"));

        BlockPos cauldron = POS.offset(0, 0, 5);
        p.place("minecraft:cauldron", cauldron);
        // An empty cauldron has no line under any resin_cauldron key, which is checked by prefix.
        assertTrue(look(p, cauldron).stream().noneMatch(c -> c.text().startsWith("message.electrical_power.jade.resin_cauldron")));
    }
}
