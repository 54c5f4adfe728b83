/*
 * These tests build a client-side Play world with a 35-block mast topped by a basic nacelle and
 * log a Minecraft client in as the player. They then pass a chosen vanilla hit result through one
 * client tick to see whether the crosshair target is replaced. The helpers must run in order:
 * turbineAndPlayer builds the world and logs in, and aimAfterTick overwrites mc.hitResult just
 * before the tick. The outline helper posts the NeoForge outline event for one position and
 * replays its custom renderers into a fresh SubmitNodeStorage. Assertions then count the "outline"
 * submits and check their camera-relative translation and shape.
 */
package BraneFen.clientjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BraneFen.Play;
import BraneFen.registry.ModBlocks;
import BraneFen.world.blockentity.WindTurbineMastExtensionBlockEntity;
import BraneFen.world.wind.WindTurbineInteract;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** The client retargets the crosshair to the turbine the player looks at and outlines the whole mast. */
class TurbineAimOutlineTest {
    /**
     * Foot of the mast: the floor is at y 63, mast blocks fill y 64 to 98 (i from 0 to 34), and
     * the nacelle sits at y 99.
     */
    static final BlockPos BASE = new BlockPos(0, 64, 0);

    /** A stone floor, a 35-high mast with a nacelle; the player logs in two blocks north of the mast, looking at its foot. */
    static Minecraft turbineAndPlayer(Play p) {
        // The floor spans -3 to 3 in x and z, so the block at z 2 that floorBehind names really
        // exists. Flag 3 updates neighbours and sends the change to clients.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                p.level.setBlock(BASE.offset(dx, -1, dz), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        for (int i = 0; i < 35; i++) {
            p.place("wind_turbine_mast", BASE.above(i));
        }
        p.place("wind_turbine_nacelle_basic", BASE.above(35));
        p.tick(2);
        // The hand is emptied because retargeting only happens with an empty hand or a cable, as
        // the second test shows.
        p.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The player is centred on the mast column in x and stands 2.5 blocks north of it, since
        // negative z is north.
        p.player.setPos(0.5, 64, -2.5);
        Minecraft mc = Minecraft.getInstance();
        mc.login(p.player);
        // Yaw 0 faces south (+z), toward the mast, and pitch 20 tilts the view down toward the
        // mast's foot.
        mc.player.setRot(0f, 20f);
        return mc;
    }

    /** The vanilla crosshair: the stone floor behind the mast, farther than the mast's shell. */
    static BlockHitResult floorBehind() {
        // The hit lies on the top face of floor block (0, 63, 2), behind the mast as seen from z
        // -2.5, so a closer mast hit should win over it.
        return new BlockHitResult(new Vec3(0.5, 64, 2.5), Direction.UP, BASE.offset(0, -1, 2), false);
    }

    /** One client tick with the game's own crosshair target set; returns the crosshair after it. */
    static HitResult aimAfterTick(Minecraft mc, HitResult vanilla) {
        // The tick reads this field as the game's own target and may replace it, so the caller
        // gets back whatever the tick left there.
        mc.hitResult = vanilla;
        mc.tick();
        return mc.hitResult;
    }

    @Test
    void lookingAtTheMastRetargetsTheCrosshairToIt() {
        Play p = Play.client();
        Minecraft mc = turbineAndPlayer(p);
        BlockHitResult aim = (BlockHitResult) aimAfterTick(mc, floorBehind());
        assertTrue(WindTurbineInteract.isTurbinePart(p.level.getBlockState(aim.getBlockPos())), aim.getBlockPos().toString());
        // The mast blocks span z 0 to 1, so a hit at z below 0 lies outside the mast column, on
        // its shell facing the player.
        assertTrue(aim.getLocation().z < 0, "the hit lies on the mast's near side: " + aim.getLocation());
    }

    @Test
    void crosshairMovesOnlyForAnEmptyHandOrACableAndANearerTargetWins() {
        Play p = Play.client();
        Minecraft mc = turbineAndPlayer(p);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, Play.stack("crusher", 1));
        HitResult floor = floorBehind();
        // assertSame demands the very object passed in, so the tick did not replace the target at
        // all.
        assertSame(floor, aimAfterTick(mc, floor), "another block in hand keeps the game's target");

        mc.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // With the player at z -4.5, the glass at z -4 sits between the player and the mast, and
        // its north face at z -4.0 is only half a block away.
        p.player.setPos(0.5, 64, -4.5);
        BlockPos glass = new BlockPos(0, 65, -4);
        p.level.setBlock(glass, Blocks.GLASS.defaultBlockState(), 3);
        HitResult near = new BlockHitResult(new Vec3(0.5, 65.44, -4.0), Direction.NORTH, glass, false);
        assertSame(near, aimAfterTick(mc, near), "a block nearer than the mast, away from its foot, stays targeted");

        // The glass is removed so that nothing stands between the player and the mast for the
        // cable case.
        p.level.removeBlock(glass, false);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, Play.stack("cable_copper", 1));
        // A miss at the floor behind the mast counts as no target, yet with a cable in hand it is
        // replaced by a mast hit.
        HitResult aim = aimAfterTick(mc, BlockHitResult.miss(new Vec3(0.5, 63, 3), Direction.UP, BASE.offset(0, -1, 3)));
        assertTrue(WindTurbineInteract.isTurbinePart(p.level.getBlockState(((BlockHitResult) aim).getBlockPos())),
                "with a cable in hand a miss becomes the mast hit");
    }

    /** What the level renderer does for the block under the crosshair: fires the event and runs its custom outline renderers. */
    static SubmitNodeStorage outline(Play p, BlockPos pos, boolean highContrast) {
        // The event gets the client's level, but the block state is read from the server-side
        // level p.level.
        ExtractBlockOutlineRenderStateEvent event = new ExtractBlockOutlineRenderStateEvent(
                Minecraft.getInstance().level, pos, p.level.getBlockState(pos), CollisionContext.empty(), false);
        NeoForge.EVENT_BUS.post(event);
        SubmitNodeStorage out = new SubmitNodeStorage();
        LevelRenderState frame = new LevelRenderState();
        // The camera sits at the first setup's player position plus a 1.62 eye height, so submit
        // translations are measured from here.
        frame.cameraRenderState.pos = new Vec3(0.5, 65.62, -2.5);
        for (ExtractBlockOutlineRenderStateEvent.CustomBlockOutlineRenderer r : event.getCustomRenderers()) {
            // Each renderer gets its own fresh PoseStack, so the translation read from a submit is
            // that renderer's alone.
            r.render(new BlockOutlineRenderState(pos, false, highContrast), out, new PoseStack(), frame);
        }
        return out;
    }

    /**
     * Reads the translation part of a submit's pose matrix into a new vector.
     */
    static Vector3f translation(SubmitNodeStorage.Submit s) {
        return s.pose().getTranslation(new Vector3f());
    }

    @Test
    void theAimedMastIsOutlinedWholeAtItsMaster() {
        Play p = Play.client();
        Minecraft mc = turbineAndPlayer(p);
        BlockPos aimed = ((BlockHitResult) aimAfterTick(mc, floorBehind())).getBlockPos();
        assertTrue(p.level.getBlockState(aimed).is(ModBlocks.WIND_TURBINE_MAST_EXTENSION.get()), "the mast's shell reaches into its extension volume");
        // The extension block's entity records which mast block is its master; the outline is
        // expected to be drawn there.
        BlockPos master = ((WindTurbineMastExtensionBlockEntity) p.level.getBlockEntity(aimed)).getMasterPos();

        List<SubmitNodeStorage.Submit> lines = outline(p, aimed, false).submits("outline");
        assertEquals(1, lines.size());
        Vector3f at = translation(lines.get(0));
        // Translation is master minus camera: x - 0.5, y - 65.62, z + 2.5. A master at BASE would
        // give (-0.5, -1.62, 2.5).
        assertTrue(at.equals(new Vector3f(master.getX() - 0.5f, master.getY() - 65.62f, master.getZ() + 2.5f), 1e-4f),
                "drawn at the master, relative to the camera: " + at);
        // The drawn subject is the master's own shape, so the whole mast is outlined and not just
        // the extension block that was hit.
        assertEquals(p.level.getBlockState(master).getShape(p.level, master, CollisionContext.empty()), lines.get(0).subject());

        assertEquals(2, outline(p, aimed, true).submits("outline").size(), "high contrast draws a black outline beneath");
        // The floor block under BASE has no custom renderer, so nothing at all is submitted, not
        // even a non-outline submit.
        assertTrue(outline(p, BASE.below(), false).submits().isEmpty(), "other blocks keep the game's outline");
    }
}
