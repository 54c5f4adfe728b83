/*
 * Starts a dedicated-server instance through Play and checks the mod's registration totals per
 * registry. It does this by counting ids in the mod's namespace. It also checks that the recipe
 * manager reported no load errors and counts the registered payloads. Finally, it places the mod's
 * furnace to confirm that capabilities answer at that block and not at the air above it.
 */
package BraneFen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.registration.PayloadDispatch;
import org.junit.jupiter.api.Test;

/** The host constructs the mod and its registers fill; capabilities and payloads are registered. */
class ModLoadTest {
    /**
     * Counts only keys whose namespace equals BraneFenMod.MOD_ID, so vanilla entries never affect
     * the totals.
     */
    private static long own(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(BraneFenMod.MOD_ID)).count();
    }

    @Test
    void registersFillAndCapabilitiesAnswer() {
        Play play = Play.server();
        // Exact totals fail as soon as a registration is added or removed; items use a lower bound
        // instead.
        assertEquals(82, own(BuiltInRegistries.BLOCK));
        assertTrue(own(BuiltInRegistries.ITEM) >= 100);
        assertEquals(27, own(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertEquals(18, own(BuiltInRegistries.MENU));
        assertEquals(5, own(BuiltInRegistries.RECIPE_TYPE));
        assertEquals(7, own(BuiltInRegistries.RECIPE_SERIALIZER));
        assertEquals(1, own(BuiltInRegistries.ENTITY_TYPE));
        assertEquals(4, own(BuiltInRegistries.FLUID));
        assertEquals(2, own(BuiltInRegistries.SOUND_EVENT));
        assertEquals(1, own(BuiltInRegistries.CREATIVE_MODE_TAB));
        assertEquals(1, own(BuiltInRegistries.FEATURE_TYPE));
        assertEquals(9, PayloadDispatch.registeredCount());
        // Every shipped recipe file decodes through its registered serializer.
        assertEquals(List.of(), play.run.server().getRecipeManager().loadErrors());

        // Play.item prefixes an id without a colon with the mod's namespace, so "furnace" places
        // the mod's furnace, not the vanilla one.
        BlockPos furnace = new BlockPos(0, 64, 0);
        play.place("furnace", furnace);
        assertNotNull(play.level.getCapability(Capabilities.Energy.BLOCK, furnace, Direction.NORTH));
        assertNotNull(play.level.getCapability(Capabilities.Item.BLOCK, furnace, Direction.UP));
        // The position above holds no block with an energy capability, so the lookup gives null.
        assertNull(play.level.getCapability(Capabilities.Energy.BLOCK, furnace.above(), Direction.NORTH));
    }
}
