/*
 * Each test builds its own server-side Play world, places blocks by id eastward from A, sets the
 * time of day directly, ticks, and reads stored amounts back through a capability or the block
 * entity. Day time 6000 is noon and 18000 is midnight in Minecraft's day cycle, so the same layout
 * can be checked with and without sunlight. Panel output is counted in units of 32 per tick, and
 * the last test shows the 160 SE a panel stores arriving as 160 FE in the transformer.
 */
package BraneFen.logistics;

import static org.junit.jupiter.api.Assertions.*;

import BraneFen.Play;
import BraneFen.world.blockentity.SolarPanelBlockEntity;
import BraneFen.world.blockentity.SolarTransformerBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.item.ItemStack;
import BraneFen.world.menu.SolarPanelMenu;
import BraneFen.world.menu.SolarTransformerMenu;
import org.junit.jupiter.api.Test;
import net.neoforged.neoforge.capabilities.Capabilities;

/** Panel under open sky → solar cable → transformer → FE to a machine; nothing at night. */
class SolarTest {
    /**
     * Anchor for every layout; in the chain test the battery always sits at A offset by 4 to the
     * east.
     */
    static final BlockPos A = new BlockPos(0, 64, 0);

    long batteryEnergy(Play p) {
        // Queries the battery's energy capability on its UP side; only changes in this amount are
        // compared, never an exact total.
        return p.level.getCapability(Capabilities.Energy.BLOCK, A.offset(4, 0, 0), Direction.UP).getAmountAsLong();
    }

    @Test
    void panelFeedsAMachineByDayThroughCableAndTransformer() {
        Play p = Play.server();
        p.level.setDayTime(6000);
        p.place("solar_panel_basic", A);
        p.place("insulated_solar_cable", A.offset(1, 0, 0));
        p.place("solar_transformer_basic", A.offset(2, 0, 0));
        p.place("cable_copper_insulated", A.offset(3, 0, 0));
        p.place("battery_t1", A.offset(4, 0, 0));
        p.tick(40);
        long day = batteryEnergy(p);
        assertTrue(day > 0, "FE reached the battery");

        p.level.setDayTime(18000);
        // Sixty night ticks let energy already in the cable and transformer drain, so the two
        // later readings can be compared for equality.
        p.tick(60); // buffers empty out
        long night = batteryEnergy(p);
        p.tick(20);
        assertEquals(night, batteryEnergy(p), "a basic panel gives nothing at night");

        // Using a block with an empty hand opens its menu on the server player, so containerMenu
        // shows which menu the block opened.
        p.use(A, ItemStack.EMPTY);
        assertInstanceOf(SolarPanelMenu.class, p.player.containerMenu);
        p.use(A.offset(2, 0, 0), ItemStack.EMPTY);
        assertInstanceOf(SolarTransformerMenu.class, p.player.containerMenu);
    }

    @Test
    void aCoveredPanelGivesNothing() {
        Play p = Play.server();
        p.level.setDayTime(6000);
        p.place("solar_panel_basic", A);
        // Stone three blocks up cuts the panel's sky access; flag 3 makes setBlock both update
        // neighbours and send the change to clients.
        p.level.setBlock(A.above(3), Blocks.STONE.defaultBlockState(), 3);
        p.tick(5);
        assertEquals(0, ((SolarPanelBlockEntity) p.level.getBlockEntity(A)).getSolarHandler().getAmountAsLong());
        p.level.removeBlock(A.above(3), false);
        p.tick(5);
        // Five uncovered ticks at 32 each give exactly 160, which also shows the covered ticks
        // stored nothing.
        assertEquals(5 * 32, ((SolarPanelBlockEntity) p.level.getBlockEntity(A)).getSolarHandler().getAmountAsLong());
    }

    @Test
    void aPanelHoldingMoreThanOneTicksOutputStillEmptiesIntoATransformer() {
        Play p = Play.server();
        p.level.setDayTime(6000);
        p.place("solar_panel_basic", A);
        p.tick(5); // 160 SE stored, five times the 32 a panel gives out per tick
        p.place("solar_transformer_basic", A.offset(1, 0, 0));
        // Night stops new production, so whatever reaches the transformer can only be the 160
        // already stored.
        p.level.setDayTime(18000);
        p.tick(10);
        assertEquals(0, ((SolarPanelBlockEntity) p.level.getBlockEntity(A)).getSolarHandler().getAmountAsLong());
        // Nothing sits beside the transformer to draw power, so all 160 SE remain there as 160 FE.
        assertEquals(160, ((SolarTransformerBlockEntity) p.level.getBlockEntity(A.offset(1, 0, 0))).getFeEnergyStorage().getAmountAsLong());
    }
}
