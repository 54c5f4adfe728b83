/*
 * Wires client-only code at mod startup. register() sets client callbacks on shared item and
 * network classes, then adds mod-bus listeners for block tints, picture-in-picture renderers,
 * fluid models, standalone models, post-bake hooks and block-entity and entity renderers. The same
 * six model helper classes are called both when standalone models are registered and again once
 * baking completes. Resin fluid uses its own textures with a pale constant tint, while rubber
 * reuses vanilla water textures with a near-white tint.
 */
package BraneFen.client;

import BraneFen.client.jei.preview.MultiblockPictureInPictureRenderState;
import BraneFen.client.jei.preview.MultiblockPictureInPictureRenderer;
import BraneFen.client.manual.GuideBookClient;
import BraneFen.client.render.BraneFenPipelineModifiers;
import BraneFen.client.renderer.BasicFluidTankRenderer;
import BraneFen.client.renderer.ConduitModeAttachmentModels;
import BraneFen.client.renderer.EnergyCableCapAttachmentModels;
import BraneFen.client.renderer.EnergyMonitorRenderer;
import BraneFen.client.renderer.FluidPipeRenderer;
import BraneFen.client.renderer.InsulatedBareTipModels;
import BraneFen.client.renderer.ItemPipeRenderer;
import BraneFen.client.renderer.ItemPipeTravelClient;
import BraneFen.client.renderer.LaserDrillControllerRenderer;
import BraneFen.client.renderer.LithographyMachineRenderer;
import BraneFen.client.renderer.PipeCapAttachmentModels;
import BraneFen.client.renderer.SolarBareTipModels;
import BraneFen.client.renderer.SolarCableRenderer;
import BraneFen.client.renderer.V2EnergyCableRenderer;
import BraneFen.client.renderer.WindTurbineRotorModels;
import BraneFen.client.renderer.WindTurbineRotorRenderer;
import BraneFen.client.screen.WindMapScreen;
import BraneFen.client.screen.io.MachineIoPictureInPictureRenderState;
import BraneFen.client.screen.io.MachineIoPictureInPictureRenderer;
import BraneFen.item.HowToCreateEnergyBookItem;
import BraneFen.item.WindMapItem;
import BraneFen.network.ItemPipeTravelPayloadHandler;
import BraneFen.registry.BaseContent;
import BraneFen.registry.ModBlockEntities;
import BraneFen.registry.ModEntities;
import BraneFen.registry.ModFluids;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterFluidModelsEvent;
import net.neoforged.neoforge.client.event.RegisterPictureInPictureRenderersEvent;
import net.neoforged.neoforge.client.fluid.FluidTintSources;

public final class BraneFenClientSetup {
    /**
     * An ARGB colour, fully opaque with alpha FF, used as the constant tint of the resin fluid
     * model.
     */
    public static final int RESIN_FLUID_TINT = 0xFFFFF5C8;
    /**
     * These textures sit under the "electrical_power" namespace rather than vanilla's.
     */
    public static final Identifier RESIN_STILL_TEXTURE =
            Identifier.fromNamespaceAndPath("electrical_power", "block/fluid/resin_still");
    public static final Identifier RESIN_FLOW_TEXTURE =
            Identifier.fromNamespaceAndPath("electrical_power", "block/fluid/resin_flow");

    private BraneFenClientSetup() {
    }

    /**
     * The listeners must be added before the bus posts these events, or the events are missed.
     */
    public static void register(IEventBus modEventBus) {
        // Client-only callbacks on shared classes: pipe-travel payloads start client animations,
        // and the two items open their screens.
        ItemPipeTravelPayloadHandler.setClientHandler(ItemPipeTravelClient::start);
        HowToCreateEnergyBookItem.clientOpenHook = GuideBookClient::open;
        // Each call opens a new WindMapScreen.
        WindMapItem.clientOpenHook =
                () -> Minecraft.getInstance().gui.setScreen(new WindMapScreen());
        modEventBus.addListener(BraneFenClientSetup::registerBlockTintSources);
        modEventBus.addListener(BraneFenClientSetup::registerPictureInPictureRenderers);
        modEventBus.addListener(BraneFenClientSetup::registerFluidModels);
        modEventBus.addListener(BraneFenClientSetup::registerStandaloneModels);
        modEventBus.addListener(BraneFenClientSetup::onModelsBaked);
        modEventBus.addListener(BraneFenClientSetup::registerBlockEntityRenderers);
        modEventBus.addListener(BraneFenPipelineModifiers::register);
    }

    private static void registerBlockTintSources(RegisterColorHandlersEvent.BlockTintSources event) {
        // Only the rubber_leaves block, looked up by name through BaseContent, gets the
        // rubber-leaves tint source.
        event.register(List.of(RubberLeavesColors.tintSource()), BaseContent.block("rubber_leaves"));
    }

    /**
     * Maps each render-state class to its renderer factory, so a submitted state of that class is
     * drawn by the matching renderer.
     */
    private static void registerPictureInPictureRenderers(RegisterPictureInPictureRenderersEvent event) {
        event.register(
                MultiblockPictureInPictureRenderState.class,
                MultiblockPictureInPictureRenderer::new);
        event.register(
                MachineIoPictureInPictureRenderState.class,
                MachineIoPictureInPictureRenderer::new);
    }

    private static void registerFluidModels(RegisterFluidModelsEvent event) {
        // Rubber reuses vanilla water textures, tinted with the nearly white constant 0xFFFAFAFA.
        Material still = new Material(Identifier.withDefaultNamespace("block/water_still"));
        Material flowing = new Material(Identifier.withDefaultNamespace("block/water_flow"));

        FluidModel.Unbaked rubber = new FluidModel.Unbaked(
                still,
                flowing,
                null,
                FluidTintSources.constant(0xFFFAFAFA));
        // One model is registered for both the still and the flowing fluid, so both render alike.
        event.register(rubber, ModFluids.RUBBER_STILL, ModFluids.RUBBER_FLOWING);

        Material resinStill = new Material(RESIN_STILL_TEXTURE);
        Material resinFlow = new Material(RESIN_FLOW_TEXTURE);
        FluidModel.Unbaked resin = new FluidModel.Unbaked(
                resinStill,
                resinFlow,
                null,
                FluidTintSources.constant(RESIN_FLUID_TINT));
        event.register(resin, ModFluids.RESIN_STILL, ModFluids.RESIN_FLOWING);
    }

    /**
     * Each helper registers its extra models here and is called again in onModelsBaked once baking
     * completes.
     */
    private static void registerStandaloneModels(ModelEvent.RegisterStandalone event) {
        ConduitModeAttachmentModels.registerStandalone(event);
        EnergyCableCapAttachmentModels.registerStandalone(event);
        PipeCapAttachmentModels.registerStandalone(event);
        InsulatedBareTipModels.registerStandalone(event);
        SolarBareTipModels.registerStandalone(event);
        WindTurbineRotorModels.registerStandalone(event);
    }

    private static void onModelsBaked(ModelEvent.BakingCompleted event) {
        ConduitModeAttachmentModels.onBakingCompleted(event);
        EnergyCableCapAttachmentModels.onBakingCompleted(event);
        PipeCapAttachmentModels.onBakingCompleted(event);
        InsulatedBareTipModels.onBakingCompleted(event);
        SolarBareTipModels.onBakingCompleted(event);
        WindTurbineRotorModels.onBakingCompleted(event);
    }

    /**
     * get() resolves each registered block-entity type when this event fires.
     */
    private static void registerBlockEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.ITEM_PIPE.get(), ItemPipeRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.FLUID_PIPE.get(), FluidPipeRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.ENERGY_CABLE.get(), V2EnergyCableRenderer::new);
        event.registerBlockEntityRenderer(
                ModBlockEntities.LASER_DRILL_CONTROLLER.get(),
                LaserDrillControllerRenderer::new);
        event.registerBlockEntityRenderer(
                ModBlockEntities.LITHOGRAPHY_MACHINE.get(),
                LithographyMachineRenderer::new);
        event.registerBlockEntityRenderer(
                ModBlockEntities.INSULATED_SOLAR_CABLE.get(),
                SolarCableRenderer::new);
        event.registerBlockEntityRenderer(
                ModBlockEntities.BASIC_FLUID_TANK.get(),
                BasicFluidTankRenderer::new);
        event.registerBlockEntityRenderer(
                ModBlockEntities.ENERGY_MONITOR.get(),
                EnergyMonitorRenderer::new);
        // The rotor is an entity, so it uses registerEntityRenderer rather than a block-entity
        // renderer.
        event.registerEntityRenderer(
                ModEntities.WIND_TURBINE_ROTOR.get(),
                WindTurbineRotorRenderer::new);
    }
}
