/*
 * Builds small scenes with the mod's blocks and a formed wind turbine, runs one frame of each
 * registered renderer into a recording SubmitNodeStorage, and checks the submitted geometry. Each
 * render overload looks up the provider from the renderers event of the last client start, creates
 * the renderer, extracts state from the block entity or rotor, and submits with a fresh pose stack
 * and camera state. clickIn, laserDrill and turbine set up the scenes through menus and ticks. The
 * last test checks what the client start registered: standalone and fluid models, leaf tints,
 * picture in picture factories and the translucent pipeline modifier.
 */
package BraneFen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BraneFen.Play;
import BraneFen.client.BraneFenClientSetup;
import BraneFen.client.jei.preview.MultiblockPictureInPictureRenderState;
import BraneFen.client.render.BraneFenPipelineModifiers;
import BraneFen.client.screen.io.MachineIoPictureInPictureRenderState;
import BraneFen.registry.BaseContent;
import BraneFen.registry.ModFluids;
import BraneFen.world.blockentity.LaserDrillControllerBlockEntity;
import BraneFen.world.entity.WindTurbineRotorEntity;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.ClientRegistration;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import org.junit.jupiter.api.Test;

/** The block entity and entity renderers extract their state and submit geometry; the client start registers the rest. */
class RenderersTest {
    /**
     * The renderers event from the latest client start; start must run first so this belongs to
     * the current game.
     */
    private static EntityRenderersEvent.RegisterRenderers renderers() {
        return ClientRegistration.last().renderers().get(0);
    }

    /** One frame of the renderer registered for the block entity's type, seen from the camera position. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static SubmitNodeStorage render(BlockEntity be, Vec3 camera) {
        Minecraft mc = Minecraft.getInstance();
        // Raw types are used because the provider map holds renderers of unknown block entity and
        // state types.
        BlockEntityRendererProvider provider = renderers().blockEntityRenderers().get(be.getType());
        assertNotNull(provider, "a renderer is registered for " + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType()));
        BlockEntityRenderer renderer = provider.create(new BlockEntityRendererProvider.Context(mc.font, mc.getItemModelResolver()));
        BlockEntityRenderState state = renderer.createRenderState();
        renderer.extractRenderState(be, state, 0f, camera, null);
        SubmitNodeStorage out = new SubmitNodeStorage();
        renderer.submit(state, new PoseStack(), out, new CameraRenderState());
        return out;
    }

    private static SubmitNodeStorage render(Play play, BlockPos pos) {
        // The camera sits three blocks south of the block's centre, on +z.
        return render(play.level.getBlockEntity(pos), Vec3.atCenterOf(pos).add(0, 0, 3));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static SubmitNodeStorage render(WindTurbineRotorEntity rotor) {
        EntityRendererProvider provider = renderers().entityRenderers().get(rotor.getType());
        assertNotNull(provider, "a renderer is registered for the rotor");
        EntityRenderer renderer = provider.create(new EntityRendererProvider.Context(Minecraft.getInstance().font));
        EntityRenderState state = renderer.createRenderState();
        renderer.extractRenderState(rotor, state, 0f);
        SubmitNodeStorage out = new SubmitNodeStorage();
        renderer.submit(state, new PoseStack(), out, new CameraRenderState());
        return out;
    }

    private static Play start() {
        Play play = Play.client();
        Minecraft.getInstance().login(play.player);
        return play;
    }

    /**
     * Opens the block's menu, drops the stack into the slot with a pick up click and closes again;
     * emptying the carried stack first means closing has nothing to hand back.
     */
    private static void clickIn(Play play, BlockPos pos, int slot, ItemStack stack) {
        play.use(pos, ItemStack.EMPTY);
        AbstractContainerMenu menu = play.player.containerMenu;
        menu.setCarried(stack);
        menu.clicked(slot, 0, net.minecraft.world.inventory.ContainerInput.PICKUP, play.player);
        menu.setCarried(ItemStack.EMPTY);
        play.player.closeContainer();
    }

    /** A formed, powered tier 1 laser drill with a processor put in through its menu. */
    private static BlockPos laserDrill(Play play, BlockPos controller) {
        ClientRig.laserDrill(play, controller);
        // Inventory index 9 is the first main slot after the hotbar; the loop then quick moves the
        // processor from wherever it shows up into the drill's menu.
        play.player.getInventory().setItem(9, Play.stack("processor_micro", 1));
        play.use(controller, ItemStack.EMPTY);
        AbstractContainerMenu menu = play.player.containerMenu;
        for (int i = 0; i < menu.slots.size(); i++) {
            if (menu.getSlot(i).getItem().is(Play.item("processor_micro"))) {
                menu.quickMoveStack(play.player, i);
            }
        }
        play.player.closeContainer();
        return controller;
    }

    /** A stone floor, a 35-block mast and a basic nacelle, built by the player: the turbine forms and spawns its rotor. */
    private static WindTurbineRotorEntity turbine(Play play, BlockPos base) {
        // A 7 by 7 stone floor one block under the base.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                play.level.setBlock(base.offset(dx, -1, dz), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        for (int i = 0; i < 35; i++) {
            play.place("wind_turbine_mast", base.above(i));
        }
        play.place("wind_turbine_nacelle_basic", base.above(35));
        // Five ticks let the turbine form and spawn its rotor, which is searched for within 8
        // blocks sideways and 60 up or down of the base.
        play.tick(5);
        List<WindTurbineRotorEntity> rotors = play.level.getEntitiesOfClass(WindTurbineRotorEntity.class, new AABB(base).inflate(8, 60, 8));
        assertEquals(1, rotors.size(), "the formed turbine has its rotor");
        return rotors.get(0);
    }

    @Test
    void everyRendererSubmitsGeometry() {
        Play play = start();
        Map<String, SubmitNodeStorage> frames = new LinkedHashMap<>();

        // Scenes six blocks apart along x: pipes and cables next to a block they connect to, tanks
        // filled by a water bucket, the lithography machine holding a mask, a powered monitor and
        // a working drill.
        BlockPos itemPipe = new BlockPos(0, 64, 0);
        play.place("crusher", itemPipe.east());
        play.place("item_pipe_copper", itemPipe);
        BlockPos cable = new BlockPos(6, 64, 0);
        play.place("crusher", cable.east());
        play.place("cable_copper", cable);
        BlockPos solarCable = new BlockPos(12, 64, 0);
        play.place("solar_panel_basic", solarCable.east());
        play.place("insulated_solar_cable", solarCable);
        BlockPos fluidPipe = new BlockPos(18, 64, 0);
        play.place("basic_fluid_tank", fluidPipe.east());
        play.place("fluid_pipe_copper", fluidPipe);
        // The water bucket fills the tank east of the fluid pipe, so the pipe's neighbour holds
        // fluid.
        play.use(fluidPipe.east(), Play.stack("minecraft:water_bucket", 1));
        BlockPos tank = new BlockPos(24, 64, 0);
        play.place("basic_fluid_tank", tank);
        play.use(tank, Play.stack("minecraft:water_bucket", 1));
        BlockPos litho = new BlockPos(30, 64, 0);
        play.place("lithography_machine", litho);
        clickIn(play, litho, 0, Play.stack("mask_mini", 1));
        BlockPos monitor = new BlockPos(36, 64, 0);
        play.place("energy_monitor", monitor);
        play.place("creative_generator", monitor.below());
        BlockPos drill = laserDrill(play, new BlockPos(48, 64, 0));
        // Twenty ticks get the drill processing, the state its frame is taken in.
        play.tick(20);
        assertTrue(((LaserDrillControllerBlockEntity) play.level.getBlockEntity(drill)).isProcessing());

        frames.put("item pipe", render(play, itemPipe));
        frames.put("energy cable", render(play, cable));
        frames.put("solar cable", render(play, solarCable));
        frames.put("fluid pipe", render(play, fluidPipe));
        frames.put("fluid tank", render(play, tank));
        frames.put("lithography machine", render(play, litho));
        // The camera for the monitor sits three blocks out along its horizontal facing, in front
        // of its face.
        frames.put("energy monitor", render(play.level.getBlockEntity(monitor), Vec3.atCenterOf(monitor).add(
                Vec3.atLowerCornerOf(play.level.getBlockState(monitor).getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING).getUnitVec3i()).scale(3))));
        frames.put("laser drill", render(play, drill));
        frames.forEach((name, out) -> assertFalse(out.submits().isEmpty(), name + " submits geometry"));
        // Eight block entity renderers are registered, and a frame above covers each of them.
        assertEquals(8, renderers().blockEntityRenderers().size());
        assertEquals(List.of(), Minecraft.getInstance().getTextureManager().missing());
    }

    @Test
    void fluidTankBoxFollowsItsFill() {
        Play play = start();
        BlockPos tank = new BlockPos(0, 64, 0);
        play.place("basic_fluid_tank", tank);
        assertTrue(render(play, tank).submits().isEmpty(), "an empty tank draws no fluid");
        float[] tops = new float[3];
        // Three buckets go in one by one; after each, tops stores the highest vertex y of the
        // drawn fluid.
        for (int buckets = 0; buckets < 3; buckets++) {
            play.use(tank, Play.stack("minecraft:water_bucket", 1));
            tops[buckets] = top(render(play, tank));
        }
        assertTrue(tops[0] > 0 && tops[1] > tops[0]);
        // Equal steps within 1e-4 show the box height grows linearly with the amount held.
        assertEquals(tops[1] - tops[0], tops[2] - tops[1], 1e-4, "each bucket raises the fluid box by the same height");
    }

    private static float top(SubmitNodeStorage out) {
        // Highest y over every vertex of the geometry submits; it throws if nothing was submitted.
        return (float) out.submits("geometry").stream().flatMap(s -> s.vertices().stream())
                .mapToDouble(SubmitNodeStorage.Vertex::y).max().orElseThrow();
    }

    @Test
    void rotorSubmitsHubAndBlades() {
        Play play = start();
        WindTurbineRotorEntity rotor = turbine(play, new BlockPos(0, 64, 0));
        SubmitNodeStorage out = render(rotor);
        // One hub and three blades, each a baked cuboid of six faces.
        assertEquals(4 * 24, out.submits("geometry").stream().mapToInt(s -> s.vertices().size()).sum());
    }

    @Test
    void clientStartRegistersModelsTintsFluidsPicturesAndPipelineModifier() {
        // start runs the client registration events that ClientRegistration.last() records.
        start();
        assertEquals(List.of(), Minecraft.getInstance().getModelManager().missing(), "every standalone model ships");
        // The first standalone model event registers 64 models.
        assertEquals(64, ClientRegistration.last().standaloneModels().get(0).models().size());

        var fluids = ClientRegistration.last().fluidModels().get(0).models();
        assertEquals(4, fluids.size());
        // The flowing resin fluid still draws with the resin still texture.
        assertEquals(BraneFenClientSetup.RESIN_STILL_TEXTURE, fluids.get(ModFluids.RESIN_FLOWING.get()).stillMaterial().sprite());
        assertNotNull(Minecraft.getInstance().getBlockColors().getTintSource(BaseContent.block("rubber_leaves").defaultBlockState(), 0));
        assertEquals(java.util.Set.of(MultiblockPictureInPictureRenderState.class, MachineIoPictureInPictureRenderState.class),
                ClientRegistration.last().picturesInPicture().get(0).factories().keySet());

        SubmitNodeStorage out = new SubmitNodeStorage();
        // Geometry submitted inside renderWithPipelineModifier carries the modifier, so the cutout
        // entity type must come out with a different pipeline.
        RenderSystem.renderWithPipelineModifier(BraneFenPipelineModifiers.FORCE_TRANSLUCENT,
                () -> out.submitCustomGeometry(new PoseStack(), RenderTypes.entityCutout(TextureAtlas.LOCATION_BLOCKS), (pose, v) -> { }));
        assertNotEquals(RenderPipelines.ENTITY_CUTOUT, out.submits().get(0).pipeline(), "the ghost modifier rewrites opaque pipelines");
        assertEquals(BraneFenPipelineModifiers.FORCE_TRANSLUCENT, out.submits().get(0).pipelineModifier());
    }
}
