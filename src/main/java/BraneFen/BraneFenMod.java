/*
 * Bootstraps the mod. The loader builds this class with the mod event bus, and the constructor
 * attaches every deferred registry, registers the common config and hooks static handlers from the
 * multiblock, cauldron, wind and drop classes onto the game bus. When the mod bus fires
 * RegisterCapabilitiesEvent, registerCapabilities binds energy, fluid, item and solar handlers to
 * block entity types and to plain blocks, including the vanilla cauldron. Server lifecycle
 * handlers do three things: reload data-driven tables before start, sync cauldron visuals once
 * levels exist, and discard wind turbine rotor entities on shutdown. Client-only setup is added
 * only on a physical client.
 */
package BraneFen;

import BraneFen.capability.ModCapabilities;
import BraneFen.cauldron.ModCauldronInteractions;
import BraneFen.cauldron.ResinCauldronCapabilities;
import BraneFen.cauldron.ResinCauldronHandler;
import BraneFen.cauldron.ResinCauldronVisual;
import BraneFen.client.BraneFenClientGameEvents;
import BraneFen.client.BraneFenClientSetup;
import BraneFen.config.BraneFenConfig;
import BraneFen.data.ModDataGenerators;
import BraneFen.machine.LaserDrillOreRegistry;
import BraneFen.machine.SmeltingProcessorRequirements;
import BraneFen.registry.ModBlockEntities;
import BraneFen.registry.ModBlocks;
import BraneFen.registry.ModCreativeTabs;
import BraneFen.registry.ModEntities;
import BraneFen.registry.ModFeatures;
import BraneFen.registry.ModFluids;
import BraneFen.registry.ModItems;
import BraneFen.registry.ModMenus;
import BraneFen.registry.ModRecipes;
import BraneFen.registry.ModSounds;
import BraneFen.world.block.BatteryMultiblock;
import BraneFen.world.block.CoalSteamGeneratorMultiblock;
import BraneFen.world.block.EnergyMonitorMultiblock;
import BraneFen.world.block.FluidTankMultiblock;
import BraneFen.world.block.LaserDrillMultiblock;
import BraneFen.world.block.RubberLeafDecay;
import BraneFen.world.block.SteamGeneratorMultiblock;
import BraneFen.world.blockentity.AlternatorBlockEntity;
import BraneFen.world.blockentity.BasicFluidTankBlockEntity;
import BraneFen.world.blockentity.CableExtruderBlockEntity;
import BraneFen.world.blockentity.ChemicalTreatmentChamberBlockEntity;
import BraneFen.world.blockentity.CoalSteamGeneratorBlockEntity;
import BraneFen.world.blockentity.CoalSteamGeneratorExtensionBlockEntity;
import BraneFen.world.blockentity.CreativeFluidTankBlockEntity;
import BraneFen.world.blockentity.CrusherBlockEntity;
import BraneFen.world.blockentity.ElectricFurnaceBlockEntity;
import BraneFen.world.blockentity.EnergyRelayCableBlockEntity;
import BraneFen.world.blockentity.FluidPipeBlockEntity;
import BraneFen.world.blockentity.HydraulicPressBlockEntity;
import BraneFen.world.blockentity.ItemPipeBlockEntity;
import BraneFen.world.blockentity.LaserDrillControllerBlockEntity;
import BraneFen.world.blockentity.LithographyMachineBlockEntity;
import BraneFen.world.blockentity.RollingMachineBlockEntity;
import BraneFen.world.blockentity.SolarCableBlockEntity;
import BraneFen.world.blockentity.TreeExtractorBlockEntity;
import BraneFen.world.blockentity.V2EnergyCableBlockEntity;
import BraneFen.world.BlazeSulfurDrops;
import BraneFen.world.energy.EnergyCircuitCapabilityRefresh;
import BraneFen.world.entity.WindTurbineRotorEntity;
import BraneFen.world.wind.WindTurbineInteract;
import BraneFen.world.wind.WindTurbineMastVolumes;
import BraneFen.world.wind.WindTurbineNacelleVolumes;
import BraneFen.world.wind.WindWeatherManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.registries.DeferredBlock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(BraneFenMod.MOD_ID)
public class BraneFenMod {
    public static final String MOD_ID = "electrical_power";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * The loader calls this once during mod construction, passing the mod-specific bus. The
     * registrations here run at that point, before the registry and setup events they depend on.
     */
    public BraneFenMod(IEventBus modEventBus, ModContainer container) {
        // Each DeferredRegister must be attached to the mod bus during construction so its entries
        // are added when the registry events fire; attaching one later would leave its entries
        // unregistered.
        ModFluids.FLUID_TYPES.register(modEventBus);
        ModFluids.FLUIDS.register(modEventBus);
        ModBlocks.BLOCKS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modEventBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modEventBus);
        ModMenus.MENU_TYPES.register(modEventBus);
        ModRecipes.RECIPE_TYPES.register(modEventBus);
        ModRecipes.RECIPE_SERIALIZERS.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);
        ModFeatures.FEATURES.register(modEventBus);

        // A COMMON config is loaded on both client and server; BraneFenConfig.SPEC describes its
        // keys and defaults.
        container.registerConfig(ModConfig.Type.COMMON, BraneFenConfig.SPEC);

        // These three listeners go on the mod bus because capability registration, cauldron
        // interaction setup and data generation are mod-lifecycle events. Everything after them
        // goes on NeoForge.EVENT_BUS, the game bus.
        modEventBus.addListener(this::registerCapabilities);
        modEventBus.addListener(ModCauldronInteractions::registerInteractions);
        modEventBus.addListener(ModDataGenerators::gatherData);
        NeoForge.EVENT_BUS.addListener(BlazeSulfurDrops::onLivingDrops);
        NeoForge.EVENT_BUS.addListener(RubberLeafDecay::onRubberLogBroken);
        NeoForge.EVENT_BUS.addListener(CoalSteamGeneratorMultiblock::onBlockBreak);
        // The three-argument form sets priority and receiveCanceled: HIGH runs this before
        // normal-priority listeners for the same event, and false means it is skipped if an
        // earlier listener cancelled the event.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, false, SteamGeneratorMultiblock::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(SteamGeneratorMultiblock::onBlockPlace);
        NeoForge.EVENT_BUS.addListener(SteamGeneratorMultiblock::onBlockChange);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, false, SteamGeneratorMultiblock::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(LaserDrillMultiblock::onBlockChange);
        NeoForge.EVENT_BUS.addListener(LaserDrillMultiblock::onBlockBreak);
        // HIGHEST puts the laser drill's right-click handling ahead of the HIGH handlers for the
        // steam generator, resin cauldron and wind turbine. The drill therefore gets the first
        // chance to handle or cancel a click.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, LaserDrillMultiblock::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(BatteryMultiblock::onBlockBreak);
        // Server tick handlers run every server tick, so their work should stay cheap.
        NeoForge.EVENT_BUS.addListener(BatteryMultiblock::onServerTick);
        NeoForge.EVENT_BUS.addListener(FluidTankMultiblock::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(FluidTankMultiblock::onServerTick);
        // Handlers of the same event with the same priority run in the order they are added here,
        // so moving a line can change which one sees the event first.
        NeoForge.EVENT_BUS.addListener(EnergyCircuitCapabilityRefresh::onServerTick);
        NeoForge.EVENT_BUS.addListener(EnergyMonitorMultiblock::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(EnergyMonitorMultiblock::onServerTick);
        NeoForge.EVENT_BUS.addListener(ResinCauldronHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(ResinCauldronHandler::onEntityTick);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, false, ResinCauldronHandler::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, false, WindTurbineInteract::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(WindTurbineMastVolumes::onBlockBreak);
        // Placing a mast piece is checked at HIGH priority, ahead of the normal-priority place
        // handlers registered above.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, false, WindTurbineMastVolumes::onBlockPlace);
        NeoForge.EVENT_BUS.addListener(WindTurbineNacelleVolumes::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(ResinCauldronHandler::onBreakBlock);
        // The server lifecycle handlers are private static methods of this class and are wired
        // here like the other game-bus listeners.
        NeoForge.EVENT_BUS.addListener(BraneFenMod::onServerAboutToStart);
        NeoForge.EVENT_BUS.addListener(BraneFenMod::onServerStarted);
        NeoForge.EVENT_BUS.addListener(WindWeatherManager::onLevelLoad);
        NeoForge.EVENT_BUS.addListener(WindWeatherManager::onLevelTick);
        NeoForge.EVENT_BUS.addListener(WindWeatherManager::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(WindWeatherManager::onPlayerChangedDimension);
        NeoForge.EVENT_BUS.addListener(BraneFenMod::onServerStopping);

        // FMLEnvironment.getDist reports the physical side. Client setup and client game-event
        // classes are registered only on a physical client, so a dedicated server never registers
        // them.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            BraneFenClientSetup.register(modEventBus);
            // Passing a Class registers its static @SubscribeEvent methods, not instance methods.
            NeoForge.EVENT_BUS.register(BraneFenClientGameEvents.class);
        }
    }

    /**
     * Each registerBlockEntity call binds one provider to one block entity type for one
     * capability. The lambda's block entity is already typed by that registration, which is why
     * most providers call a getter directly. A provider that returns null means the block exposes
     * no handler for that query.
     */
    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.ELECTRIC_FURNACE.get(),
                (blockEntity, side) -> blockEntity.getEnergyStorage()
        );
        // This provider ignores side, so every face of the block returns the same energy storage.
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.CRUSHER.get(),
                (blockEntity, side) -> blockEntity.getEnergyStorage()
        );
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.ROLLING_MACHINE.get(),
                (blockEntity, side) -> blockEntity.getEnergyStorage()
        );
        // Energy cables expose their energy access per side.
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.ENERGY_CABLE.get(),
                (blockEntity, side) -> blockEntity instanceof V2EnergyCableBlockEntity cable
                        ? cable.getEnergyAccessForSide(side)
                        : null
        );
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.CREATIVE_ENERGY_GENERATOR.get(),
                (blockEntity, side) -> blockEntity.getEnergyStorage()
        );
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.BATTERY.get(),
                (blockEntity, side) -> blockEntity.getEnergyStorage()
        );
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.ENERGY_MONITOR.get(),
                (blockEntity, side) -> blockEntity.getEnergyStorage()
        );
        // The energy meter type is resolved through the relay cable class, so its energy access is
        // per side like a cable's.
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.ENERGY_METER.get(),
                (blockEntity, side) -> blockEntity instanceof EnergyRelayCableBlockEntity relay
                        ? relay.getEnergyAccessForSide(side)
                        : null
        );
        // The coal steam generator picks its energy storage by side, so some faces can expose a
        // different handler than others or none.
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.COAL_STEAM_GENERATOR.get(),
                (blockEntity, side) -> blockEntity.getEnergyStorageForSide(side)
        );
        // Extension blocks answer for the generator through their own per-side lookup; a block
        // entity that is not an extension yields null.
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.COAL_STEAM_GENERATOR_EXTENSION.get(),
                (blockEntity, side) -> blockEntity instanceof CoalSteamGeneratorExtensionBlockEntity extension
                        ? extension.getEnergyStorageForSide(side)
                        : null
        );
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.ALTERNATOR.get(),
                (blockEntity, side) -> blockEntity.getEnergyStorage()
        );
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.LITHOGRAPHY_MACHINE.get(),
                (blockEntity, side) -> blockEntity.getEnergyStorage()
        );
        // The lithography machine registers both energy and fluid by type here. Its items come
        // from the block-based provider further down.
        event.registerBlockEntity(
                Capabilities.Fluid.BLOCK,
                ModBlockEntities.LITHOGRAPHY_MACHINE.get(),
                (blockEntity, side) -> blockEntity.getExternalFluidAccess()
        );
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.HYDRAULIC_PRESS.get(),
                (blockEntity, side) -> blockEntity.getEnergyStorage()
        );
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.CHEMICAL_TREATMENT_CHAMBER.get(),
                (blockEntity, side) -> blockEntity.getEnergyStorage()
        );
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.CABLE_EXTRUDER.get(),
                (blockEntity, side) -> blockEntity.getEnergyStorage()
        );
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.LASER_DRILL_CONTROLLER.get(),
                (blockEntity, side) -> blockEntity.getEnergyStorage()
        );
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.TREE_EXTRACTOR.get(),
                (blockEntity, side) -> blockEntity.getEnergyStorage()
        );
        // The tree extractor's fluid handler is chosen by side through getIoFluidHandler.
        event.registerBlockEntity(
                Capabilities.Fluid.BLOCK,
                ModBlockEntities.TREE_EXTRACTOR.get(),
                (blockEntity, side) -> blockEntity.getIoFluidHandler(side)
        );
        // ----- Solar -----
        event.registerBlockEntity(
                ModCapabilities.SOLAR_ENERGY,
                ModBlockEntities.SOLAR_PANEL.get(),
                (blockEntity, side) -> blockEntity.getSolarHandler()
        );
        event.registerBlockEntity(
                ModCapabilities.SOLAR_ENERGY,
                ModBlockEntities.INSULATED_SOLAR_CABLE.get(),
                (blockEntity, side) -> blockEntity instanceof SolarCableBlockEntity cable
                        ? cable.getSolarAccessForSide(side)
                        : null
        );
        event.registerBlockEntity(
                ModCapabilities.SOLAR_ENERGY,
                ModBlockEntities.SOLAR_TRANSFORMER.get(),
                (blockEntity, side) -> blockEntity.getSolarInput()
        );
        // The solar transformer's FE output side.
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.SOLAR_TRANSFORMER.get(),
                (blockEntity, side) -> blockEntity.getFeOutput()
        );
        // The wind turbine controller exposes an output storage on every face.
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.WIND_TURBINE_CONTROLLER.get(),
                (blockEntity, side) -> blockEntity.getEnergyOutput()
        );

        // Both tank types return one tank for every side, with no per-face difference.
        event.registerBlockEntity(
                Capabilities.Fluid.BLOCK,
                ModBlockEntities.CREATIVE_FLUID_TANK.get(),
                (blockEntity, side) -> blockEntity.getFluidTank()
        );
        event.registerBlockEntity(
                Capabilities.Fluid.BLOCK,
                ModBlockEntities.BASIC_FLUID_TANK.get(),
                (blockEntity, side) -> blockEntity.getFluidTank()
        );
        // One provider serves many blocks for the item capability. The array passed to
        // registerBlock decides which blocks are ever queried, so a block missing from this list
        // never reaches the provider.
        List<Block> itemCapabilityBlocks = new ArrayList<>();
        itemCapabilityBlocks.add(ModBlocks.ELECTRIC_FURNACE.get());
        itemCapabilityBlocks.add(ModBlocks.CRUSHER.get());
        itemCapabilityBlocks.add(ModBlocks.ROLLING_MACHINE.get());
        itemCapabilityBlocks.add(ModBlocks.COAL_STEAM_GENERATOR.get());
        itemCapabilityBlocks.add(ModBlocks.ALTERNATOR.get());
        itemCapabilityBlocks.add(ModBlocks.LITHOGRAPHY_MACHINE.get());
        itemCapabilityBlocks.add(ModBlocks.HYDRAULIC_PRESS.get());
        itemCapabilityBlocks.add(ModBlocks.CHEMICAL_TREATMENT_CHAMBER.get());
        itemCapabilityBlocks.add(ModBlocks.CABLE_EXTRUDER.get());
        itemCapabilityBlocks.add(ModBlocks.TREE_EXTRACTOR.get());
        itemCapabilityBlocks.add(ModBlocks.MINERAL_EXTRACTOR.get());
        // Every pipe variant held in ITEM_PIPES is added, so a new pipe in that collection gets
        // item handling with no change here.
        for (DeferredBlock<Block> pipe : ModBlocks.ITEM_PIPES) {
            itemCapabilityBlocks.add(pipe.get());
        }
        // The vanilla cauldron is listed so a plain cauldron can expose items through the resin
        // cauldron logic.
        itemCapabilityBlocks.add(Blocks.CAULDRON);
        itemCapabilityBlocks.add(ModBlocks.RESIN_CAULDRON.get());
        // The provider tests the block entity against each machine class in turn and returns from
        // the first match. Blocks with no matching entity fall through to the laser drill and
        // cauldron checks and end at null.
        event.registerBlock(
                Capabilities.Item.BLOCK,
                (level, pos, state, blockEntity, side) -> {
                    if (blockEntity instanceof ElectricFurnaceBlockEntity machine) {
                        return machine.getExternalItemHandler(side);
                    }
                    if (blockEntity instanceof CrusherBlockEntity machine) {
                        return machine.getExternalItemHandler(side);
                    }
                    if (blockEntity instanceof RollingMachineBlockEntity machine) {
                        return machine.getExternalItemHandler(side);
                    }
                    if (blockEntity instanceof CoalSteamGeneratorBlockEntity generator) {
                        return generator.getExternalItemHandler(side);
                    }
                    if (blockEntity instanceof LithographyMachineBlockEntity lithographyMachine) {
                        return lithographyMachine.getExternalItemHandler(side);
                    }
                    if (blockEntity instanceof HydraulicPressBlockEntity machine) {
                        return machine.getExternalItemHandler(side);
                    }
                    if (blockEntity instanceof ChemicalTreatmentChamberBlockEntity machine) {
                        return machine.getExternalItemHandler(side);
                    }
                    if (blockEntity instanceof CableExtruderBlockEntity machine) {
                        return machine.getExternalItemHandler(side);
                    }
                    if (blockEntity instanceof TreeExtractorBlockEntity machine) {
                        return machine.getExternalItemHandler(side);
                    }
                    if (blockEntity instanceof ItemPipeBlockEntity pipe) {
                        return pipe.getItemAccessForSide(side);
                    }
                    // A laser drill output connection is checked by its block state, not its block
                    // entity. Its items come from the structure's origin controller, and if no
                    // controller is found it falls through to the checks below.
                    if (LaserDrillMultiblock.isItemOutputConnectionBlock(state)) {
                        LaserDrillControllerBlockEntity controller = LaserDrillMultiblock.getOriginBlockEntity(level, pos);
                        if (controller != null) {
                            return controller.getIoItemHandler(side);
                        }
                    }
                    // Cauldron handlers are built only on a ServerLevel; on the client this yields
                    // null. isAnyCauldron covers both the vanilla and the resin cauldron in the
                    // list.
                    if (level instanceof ServerLevel serverLevel && ResinCauldronVisual.isAnyCauldron(state)) {
                        return ResinCauldronCapabilities.items(serverLevel, pos, state);
                    }
                    return null;
                },
                itemCapabilityBlocks.toArray(Block[]::new)
        );
        // These blocks are the only ones the fluid provider below is ever asked about.
        List<Block> fluidCapabilityBlocks = new ArrayList<>();
        fluidCapabilityBlocks.add(ModBlocks.COAL_STEAM_GENERATOR.get());
        fluidCapabilityBlocks.add(ModBlocks.COAL_STEAM_GENERATOR_EXTENSION.get());
        fluidCapabilityBlocks.add(ModBlocks.ALTERNATOR.get());
        fluidCapabilityBlocks.add(ModBlocks.LITHOGRAPHY_MACHINE.get());
        fluidCapabilityBlocks.add(ModBlocks.CABLE_EXTRUDER.get());
        fluidCapabilityBlocks.add(ModBlocks.TREE_EXTRACTOR.get());
        for (DeferredBlock<Block> pipe : ModBlocks.FLUID_PIPES) {
            fluidCapabilityBlocks.add(pipe.get());
        }
        fluidCapabilityBlocks.add(ModBlocks.CREATIVE_FLUID_TANK.get());
        fluidCapabilityBlocks.add(ModBlocks.BASIC_FLUID_TANK.get());
        fluidCapabilityBlocks.add(ModBlocks.ADVANCED_FLUID_TANK.get());
        fluidCapabilityBlocks.add(ModBlocks.EXTREME_FLUID_TANK.get());
        fluidCapabilityBlocks.add(Blocks.CAULDRON);
        fluidCapabilityBlocks.add(ModBlocks.RESIN_CAULDRON.get());
        // Matching happens in the same first-match order as the item provider. Generators,
        // extensions and pipes pick a handler by side, while the alternator and the tanks return
        // one tank whatever the side.
        event.registerBlock(
                Capabilities.Fluid.BLOCK,
                (level, pos, state, blockEntity, side) -> {
                    if (blockEntity instanceof CoalSteamGeneratorBlockEntity generator) {
                        return generator.getFluidTankForSide(side);
                    }
                    if (blockEntity instanceof CoalSteamGeneratorExtensionBlockEntity extension) {
                        return extension.getFluidTankForSide(side);
                    }
                    if (blockEntity instanceof AlternatorBlockEntity alternator) {
                        return alternator.getFluidTank();
                    }
                    if (blockEntity instanceof LithographyMachineBlockEntity lithographyMachine) {
                        return lithographyMachine.getIoFluidHandler(side);
                    }
                    if (blockEntity instanceof CableExtruderBlockEntity machine) {
                        return machine.getIoFluidHandler(side);
                    }
                    if (blockEntity instanceof TreeExtractorBlockEntity machine) {
                        return machine.getIoFluidHandler(side);
                    }
                    if (blockEntity instanceof FluidPipeBlockEntity pipe) {
                        return pipe.getFluidAccessForSide(side);
                    }
                    if (blockEntity instanceof CreativeFluidTankBlockEntity tank) {
                        return tank.getFluidTank();
                    }
                    if (blockEntity instanceof BasicFluidTankBlockEntity tank) {
                        return tank.getFluidTank();
                    }
                    // As with items, cauldron fluid access exists only on the server side and is
                    // built per query from the level, position and state.
                    if (level instanceof ServerLevel serverLevel && ResinCauldronVisual.isAnyCauldron(state)) {
                        return ResinCauldronCapabilities.fluid(serverLevel, pos, state);
                    }
                    return null;
                },
                fluidCapabilityBlocks.toArray(Block[]::new)
        );
        // These three blocks hold no energy of their own. The provider below hands out the
        // controller's storage, so every connection block of one drill shares a single energy
        // store.
        List<Block> laserDrillEnergyBlocks = List.of(
                ModBlocks.MINERAL_EXTRACTOR.get(),
                ModBlocks.ENERGY_CONDUIT.get(),
                ModBlocks.ENERGY_STABILIZER.get()
        );
        event.registerBlock(
                Capabilities.Energy.BLOCK,
                (level, pos, state, blockEntity, side) -> {
                    // The state check comes first so that a listed block not currently acting as
                    // an energy connection exposes nothing. Only then is the origin controller
                    // looked up.
                    if (!LaserDrillMultiblock.isEnergyConnectionBlock(state)) {
                        return null;
                    }
                    LaserDrillControllerBlockEntity controller = LaserDrillMultiblock.getOriginBlockEntity(level, pos);
                    // A null controller, for example when no origin block entity is found, means
                    // no energy capability.
                    return controller == null ? null : controller.getEnergyStorage();
                },
                laserDrillEnergyBlocks.toArray(Block[]::new)
        );
    }

    /**
     * Both tables are rebuilt from the server's resource manager before the server starts, so they
     * are filled before any level ticks. The ore registry also needs registry access to resolve
     * its entries.
     */
    private static void onServerAboutToStart(ServerAboutToStartEvent event) {
        SmeltingProcessorRequirements.reloadFrom(event.getServer().getResourceManager());
        LaserDrillOreRegistry.reloadFrom(event.getServer().getResourceManager(), event.getServer().registryAccess());
    }

    /**
     * Levels exist once the server has started, so cauldron visuals are synced here.
     */
    private static void onServerStarted(ServerStartedEvent event) {
        // The loop covers every loaded dimension, not only the overworld.
        for (ServerLevel level : event.getServer().getAllLevels()) {
            ResinCauldronHandler.syncAllVisuals(level);
        }
    }

    /**
     * Discards every wind turbine rotor entity in every level while the server stops. Chunks that
     * had no unsaved changes beforehand are then kept from being saved again because of that
     * removal.
     */
    private static void onServerStopping(ServerStoppingEvent event) {
        for (ServerLevel level : event.getServer().getAllLevels()) {
            // touched makes sure each chunk is inspected only once. The saved-state check
            // therefore runs before the first rotor in that chunk is discarded.
            HashSet<ChunkPos> touched = new HashSet<>();
            List<LevelChunk> savedBefore = new ArrayList<>();
            // The always-true predicate accepts every rotor entity of that type in the level.
            for (WindTurbineRotorEntity rotor
                    : level.getEntities(ModEntities.WIND_TURBINE_ROTOR.get(), e -> true)) {
                ChunkPos cp = rotor.chunkPosition();
                // getChunkNow returns a chunk only if it is already loaded and does not load one.
                // Example: two rotors in clean chunk (3, 5): the first adds the chunk to touched,
                // finds it not unsaved and records it. The second fails touched.add and skips the
                // check. A chunk that was already unsaved is never recorded, so it still saves
                // normally.
                if (touched.add(cp)
                        && level.getChunkSource().getChunkNow(cp.x(), cp.z()) instanceof LevelChunk levelChunk
                        && !levelChunk.isUnsaved()) {
                    savedBefore.add(levelChunk);
                }
                // Each rotor is discarded whether or not its chunk was recorded.
                rotor.discard();
            }
            for (LevelChunk levelChunk : savedBefore) {
                // For chunks that held no unsaved changes before the rotors were discarded, this
                // clears the unsaved flag that discarding the rotors can raise. It then swaps in a
                // no-op unsaved listener, so from this point no change in these chunks marks them
                // for saving again.
                levelChunk.tryMarkSaved();
                levelChunk.setUnsavedListener(pos -> {});
            }
        }
    }
}
