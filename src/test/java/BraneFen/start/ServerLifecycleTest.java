/*
 * Checks that starting a server fills the mod's static data tables from the datapack (smelting
 * tier requirements and laser drill ore entries), and that stopping it removes wind turbine rotor
 * entities. The tables are static, so they outlive a server, and the second test shows that a new
 * start overwrites them.
 */
package BraneFen.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BraneFen.Play;
import BraneFen.machine.LaserDrillOreRegistry;
import BraneFen.machine.SmeltingProcessorRequirements;
import BraneFen.registry.ModEntities;
import BraneFen.world.entity.WindTurbineRotorEntity;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;
import org.junit.jupiter.api.Test;

/** A server start reloads the mod's data tables; a server stop discards wind turbine rotors. */
class ServerLifecycleTest {
    private static ResourceKey<Recipe<?>> recipe(String id) {
        return ResourceKey.create(Registries.RECIPE, Identifier.parse(id));
    }

    /** The entry for this ore as the datapack file gives it (its bands differ from the built-in defaults). */
    private static LaserDrillOreRegistry.LaserDrillOreEntry drillEntry(String item) {
        // Matches entries by the item's registry id string, and fails with an AssertionError
        // naming the item when none matches.
        return LaserDrillOreRegistry.entries().stream()
                .filter(e -> BuiltInRegistries.ITEM.getKey(e.item()).toString().equals(item))
                .findFirst().orElseThrow(() -> new AssertionError("no laser drill entry for " + item));
    }

    @Test
    void startLoadsDataAndStopDiscardsRotors() {
        Play play = Play.server();
        assertEquals(3, SmeltingProcessorRequirements.minimumTierFor(recipe("minecraft:gold_ingot_from_smelting_raw_gold")));
        assertEquals(1, SmeltingProcessorRequirements.minimumTierFor(recipe("minecraft:iron_ingot_from_smelting_raw_iron")));
        var diamond = drillEntry("minecraft:diamond_ore");
        assertEquals(1, diamond.rarities().size());
        // The datapack gives diamond ore a single band with depthMax 16, and iron ore's first band
        // blacklists only the desert biome.
        assertEquals(16, diamond.rarities().getFirst().depthMax());
        assertEquals(Set.of(Identifier.parse("minecraft:desert")),
                drillEntry("minecraft:iron_ore").rarities().getFirst().biomeBlacklist());

        WindTurbineRotorEntity rotor = new WindTurbineRotorEntity(play.level);
        rotor.setPos(0.5, 80, 0.5);
        play.level.addFreshEntity(rotor);
        // One rotor before the stop shows that the empty list after it comes from the stop, and
        // not from the rotor never being added.
        assertEquals(1, play.level.getEntities(ModEntities.WIND_TURBINE_ROTOR.get(), e -> true).size());
        play.run.stop();
        assertTrue(play.level.getEntities(ModEntities.WIND_TURBINE_ROTOR.get(), e -> true).isEmpty());
    }

    /** Each start replaces what an earlier server of the same session left in the tables. */
    @Test
    void everyStartReloads() {
        // Gold is set to tier 5 before this start; reading 3 afterwards shows that the load
        // replaces the earlier table instead of keeping its entries.
        SmeltingProcessorRequirements.setRequirements(Map.of(Identifier.parse("minecraft:gold_ingot_from_smelting_raw_gold"), 5));
        Play.server();
        assertEquals(3, SmeltingProcessorRequirements.minimumTierFor(recipe("minecraft:gold_ingot_from_smelting_raw_gold")));
    }
}
