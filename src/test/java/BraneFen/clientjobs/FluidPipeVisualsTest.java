/*
 * Checks on the client that the fluid drawn in pipes follows a tank's contents. The test places a
 * water-filled tank and a line of three copper fluid pipes. fluidDrawn then renders one frame of
 * the registered pipe renderer at a chosen position. It keeps only the geometry submitted with the
 * translucent moving-block render type, which the test treats as the fluid. The test asserts that
 * the fill reaches the near pipe at once and the far pipe only after ticks, and that draining
 * after the tank is broken runs in the same order.
 */
package BraneFen.clientjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import BraneFen.Play;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.ClientRegistration;

import org.junit.jupiter.api.Test;

/** A fluid pipe beside a filled tank shows its fluid on the client; once its tank is broken the pipes drain and stop showing it. */
class FluidPipeVisualsTest {
    static final BlockPos TANK = new BlockPos(0, 64, 0);
    static final BlockPos PIPE = TANK.east();
    /**
     * FAR is two blocks east of PIPE, with the pipe placed at PIPE.east() between them, so the far
     * pipe is the third in the line.
     */
    static final BlockPos FAR = PIPE.east().east();

    /** One frame of the fluid pipe renderer the client start registered: the fluid geometry it submits. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<SubmitNodeStorage.Submit> fluidDrawn(Play p, BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        // The renderer is chosen from the first renderer registration the client start recorded,
        // keyed by the block entity's type read from p.level. The render state below is extracted
        // from the client level's block entity instead.
        BlockEntityRendererProvider provider = ClientRegistration.last().renderers().get(0).blockEntityRenderers()
                .get(p.level.getBlockEntity(pos).getType());
        BlockEntityRenderer renderer = provider.create(new BlockEntityRendererProvider.Context(mc.font, mc.getItemModelResolver()));
        BlockEntityRenderState state = renderer.createRenderState();
        // The camera sits three blocks along positive z from the block's centre, and the partial
        // tick is 0.
        renderer.extractRenderState(mc.level.getBlockEntity(pos), state, 0f, Vec3.atCenterOf(pos).add(0, 0, 3), null);
        SubmitNodeStorage out = new SubmitNodeStorage();
        renderer.submit(state, new PoseStack(), out, new CameraRenderState());
        // Only translucent moving-block geometry counts, so any other geometry the pipe submits
        // does not make the list non-empty.
        return out.submits("geometry").stream().filter(s -> s.renderType() == RenderTypes.translucentMovingBlock()).toList();
    }

    @Test
    void pipesFillWithTheTanksWaterAndDrainWhenTheTankIsBroken() {
        Play p = Play.client();
        Minecraft.getInstance().login(p.player);
        p.place("basic_fluid_tank", TANK);
        p.use(TANK, new ItemStack(Items.WATER_BUCKET));
        p.place("fluid_pipe_copper", PIPE);
        p.place("fluid_pipe_copper", PIPE.east());
        p.place("fluid_pipe_copper", FAR);
        assertFalse(fluidDrawn(p, PIPE).isEmpty(), "the pipe beside the tank shows water at once");
        // Right after placement the far pipe draws nothing, and 20 ticks later it does, so the
        // fill spreads over time.
        assertEquals(List.of(), fluidDrawn(p, FAR), "the fill runs along the pipes as a wave");
        p.tick(20);
        assertFalse(fluidDrawn(p, FAR).isEmpty(), "the fill reaches the far pipe");

        p.player.gameMode.destroyBlock(TANK);
        // Five ticks after the tank is destroyed, the near pipe is already empty while the far one
        // still draws fluid; 20 more ticks empty it too.
        p.tick(5);
        assertEquals(List.of(), fluidDrawn(p, PIPE), "the pipe by the broken tank drains first");
        assertFalse(fluidDrawn(p, FAR).isEmpty(), "the far pipe drains later");
        p.tick(20);
        assertEquals(List.of(), fluidDrawn(p, FAR), "the drained pipes show no fluid");
    }
}
