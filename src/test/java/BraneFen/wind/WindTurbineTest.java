/*
 * Builds wind turbines in a server level and checks when they form, what they produce and how they
 * are taken apart. turbine lays a stone floor under the base, has the player place a mast column
 * and puts a basic nacelle on top. The controller block entity sits at the base, and production
 * reads its data slot 2. Forming and output are checked after ticking, while menu opening and
 * cable placement go through payloads sent as the player.
 */
package BraneFen.wind;

import static org.junit.jupiter.api.Assertions.*;

import BraneFen.Play;
import BraneFen.network.WindTurbineOpenMenuPayload;
import BraneFen.network.WindTurbinePlaceCablePayload;
import BraneFen.registry.ModBlocks;
import BraneFen.world.blockentity.WindTurbineControllerBlockEntity;
import BraneFen.world.entity.WindTurbineRotorEntity;
import BraneFen.world.menu.WindTurbineMenu;
import BraneFen.world.wind.BlockbenchModelVoxelShapes;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.registration.PayloadDispatch;
import org.junit.jupiter.api.Test;

class WindTurbineTest {
    static final BlockPos BASE = new BlockPos(0, 64, 0);

    /** A stone floor, a mast column of the given height built by the player, a basic nacelle on top. */
    static BlockPos turbine(Play p, BlockPos base, int height) {
        // Floor of dx and dz from -3 to 3, one block below the base; flag 3 updates neighbours and
        // sends the change to clients.
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -3; dz <= 3; dz++)
                p.level.setBlock(base.offset(dx, -1, dz), Blocks.STONE.defaultBlockState(), 3);
        // Masts fill base through base+height-1, so the nacelle sits at base+height: y 99 for
        // height 35 with the base at y 64.
        for (int i = 0; i < height; i++) p.place("wind_turbine_mast", base.above(i));
        p.place("wind_turbine_nacelle_basic", base.above(height));
        return base;
    }

    static WindTurbineControllerBlockEntity controller(Play p, BlockPos base) {
        return (WindTurbineControllerBlockEntity) p.level.getBlockEntity(base);
    }

    /**
     * Rotors are searched in a box 8 blocks out sideways and 60 up and down from the base, then
     * kept only if linked to this controller.
     */
    static List<WindTurbineRotorEntity> rotors(Play p, BlockPos base) {
        return p.level.getEntitiesOfClass(WindTurbineRotorEntity.class, new AABB(base).inflate(8, 60, 8))
                .stream().filter(r -> base.equals(r.getControllerPos())).toList();
    }

    static int production(Play p, BlockPos base) {
        return controller(p, base).getDataAccess().get(2);
    }

    @Test
    void turbineFormsPowersNeighbourAndGoesWithItsRotor() {
        Play p = Play.server();
        turbine(p, BASE, 35);
        // Two blocks east, since the block directly east falls inside the mast shell, as the
        // placement below shows.
        BlockPos furnace = BASE.relative(Direction.EAST, 2);
        p.place("furnace", furnace);
        p.tick(40);

        assertTrue(controller(p, BASE).isActive());
        // Forming adds mast extension blocks beside the mast (east of the tenth block here) and a
        // nacelle extension one block above the nacelle, which is at height 35.
        assertTrue(p.level.getBlockState(BASE.above(10).east()).is(ModBlocks.WIND_TURBINE_MAST_EXTENSION.get()));
        assertTrue(p.level.getBlockState(BASE.above(36)).is(ModBlocks.WIND_TURBINE_NACELLE_EXTENSION.get()));
        // the shell keeps other blocks out of the mast's volume
        p.place("furnace", BASE.east());
        assertTrue(p.level.getBlockState(BASE.east()).isAir());
        assertTrue(production(p, BASE) > 0);
        // The furnace's energy capability, read from its west side facing the turbine, holds
        // energy only if the turbine pushed some into it.
        assertTrue(p.level.getCapability(Capabilities.Energy.BLOCK, furnace, Direction.WEST).getAmountAsLong() > 0);
        assertEquals(1, rotors(p, BASE).size());

        p.player.gameMode.destroyBlock(BASE);
        // Two ticks let the break take effect; the controller, its rotor and the mast extensions
        // are then gone.
        p.tick(2);
        assertNull(p.level.getBlockEntity(BASE));
        assertTrue(rotors(p, BASE).isEmpty());
        assertFalse(p.level.getBlockState(BASE.above(10).east()).is(ModBlocks.WIND_TURBINE_MAST_EXTENSION.get()));
    }

    @Test
    void modelShapesTurnWithTheFacingAsTheGameTurnsShapes() {
        // A model on the north side of its block: facing east, its shape is on the east side.
        String model = "block/conduit/conduit_mode_attachment_pull";
        // rotateHorizontal gives the game's rotation of the model shape for each horizontal
        // facing; only the X and Z bounds are compared, within 1e-9.
        var byFacing = Shapes.rotateHorizontal(BlockbenchModelVoxelShapes.fromModel(model));
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            AABB turned = BlockbenchModelVoxelShapes.fromModel(model, facing).bounds();
            AABB game = byFacing.get(facing).bounds();
            assertArrayEquals(new double[] {game.minX, game.minZ, game.maxX, game.maxZ},
                    new double[] {turned.minX, turned.minZ, turned.maxX, turned.maxZ}, 1e-9, facing.toString());
        }
    }

    @Test
    void mastHeightAndWeatherDecideFormingAndOutput() {
        Play p = Play.server();
        // Bases 20 apart keep the floors apart; masts of 34 and 46 fail, while 35 and 45 are the
        // shortest and tallest that form.
        BlockPos tooShort = turbine(p, new BlockPos(20, 64, 0), 34);
        BlockPos shortest = turbine(p, new BlockPos(40, 64, 0), 35);
        BlockPos tallest = turbine(p, new BlockPos(60, 64, 0), 45);
        BlockPos tooTall = turbine(p, new BlockPos(80, 64, 0), 46);
        p.place("wind_turbine_mast", new BlockPos(100, 70, 0)); // no ground: no base
        p.tick(40);

        assertFalse(controller(p, tooShort).isActive());
        assertTrue(rotors(p, tooShort).isEmpty());
        // Using the fourth mast block of the unformed turbine still opens the menu bound to the
        // controller at its base.
        p.use(tooShort.above(3), ItemStack.EMPTY);
        assertEquals(tooShort, ((WindTurbineMenu) p.player.containerMenu).getBlockEntity().getBlockPos(),
                "an incomplete turbine still opens its readout");
        assertFalse(controller(p, tooTall).isActive());
        assertTrue(controller(p, shortest).isActive());
        assertTrue(controller(p, tallest).isActive());
        assertTrue(p.level.getBlockState(new BlockPos(100, 70, 0)).isAir());
        int low = production(p, shortest), high = production(p, tallest);
        assertTrue(high > low, low + " < " + high);

        // A storm for 100000 ticks, then 200 ticks for the wind to change, must raise the tall
        // turbine's output above its clear-sky value.
        p.level.setWeatherParameters(0, 100000, true, true);
        p.tick(200);
        assertTrue(production(p, tallest) > high, high + " -> " + production(p, tallest));
    }

    @Test
    void payloadsOpenTheMenuAndPlaceACableBesideTheMast() {
        Play p = Play.server();
        turbine(p, BASE, 35);
        p.tick(2);

        p.player.setItemInHand(InteractionHand.MAIN_HAND, Play.stack("minecraft:paper", 1));
        PayloadDispatch.sendToServer(p.player, new WindTurbineOpenMenuPayload(BASE.above(5)));
        assertFalse(p.player.containerMenu instanceof WindTurbineMenu, "a held item leaves the click to the item");
        p.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        PayloadDispatch.sendToServer(p.player, new WindTurbineOpenMenuPayload(BASE.above(5)));
        assertEquals(BASE, ((WindTurbineMenu) p.player.containerMenu).getBlockEntity().getBlockPos());

        // The hit point is 0.9 blocks north of the base column, at mid height of its second block;
        // the cable lands at base level two blocks north, just past the shell.
        Vec3 northSide = new Vec3(0.5, 65.5, -0.9);
        p.player.setItemInHand(InteractionHand.MAIN_HAND, Play.stack("furnace", 4));
        PayloadDispatch.sendToServer(p.player,
                new WindTurbinePlaceCablePayload(InteractionHand.MAIN_HAND, BASE.above(1), Direction.NORTH, northSide));
        assertTrue(p.level.getBlockState(BASE.relative(Direction.NORTH, 2)).isAir(), "only cables are placed this way");
        p.player.setItemInHand(InteractionHand.MAIN_HAND, Play.stack("cable_copper", 4));
        PayloadDispatch.sendToServer(p.player,
                new WindTurbinePlaceCablePayload(InteractionHand.MAIN_HAND, BASE.above(1), Direction.NORTH, northSide));
        assertTrue(p.level.getBlockState(BASE.relative(Direction.NORTH, 2)).is(ModBlocks.ENERGY_CABLE_COPPER.get()));
        // Placing takes one cable from the stack of 4.
        assertEquals(3, p.player.getMainHandItem().getCount());
    }
}
