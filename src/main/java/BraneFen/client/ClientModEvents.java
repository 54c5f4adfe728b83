/*
 * Binds each of the mod's menu types to the client screen class that draws it when the client
 * fires RegisterMenuScreensEvent.
 */
package BraneFen.client;

import BraneFen.client.screen.BatteryScreen;
import BraneFen.client.screen.CableExtruderScreen;
import BraneFen.client.screen.ChemicalTreatmentChamberScreen;
import BraneFen.client.screen.CoalSteamGeneratorScreen;
import BraneFen.client.screen.CrusherScreen;
import BraneFen.client.screen.ElectricFurnaceScreen;
import BraneFen.client.screen.EnergyMonitorScreen;
import BraneFen.client.screen.EnergyRelayCableScreen;
import BraneFen.client.screen.FluidTankScreen;
import BraneFen.client.screen.HydraulicPressScreen;
import BraneFen.client.screen.LaserDrillScreen;
import BraneFen.client.screen.LithographyMachineScreen;
import BraneFen.client.screen.PipeFaceFilterScreen;
import BraneFen.client.screen.RollingMachineScreen;
import BraneFen.client.screen.SolarPanelScreen;
import BraneFen.client.screen.SolarTransformerScreen;
import BraneFen.client.screen.TreeExtractorScreen;
import BraneFen.client.screen.WindTurbineScreen;
import BraneFen.registry.ModMenus;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * value = Dist.CLIENT keeps this class off dedicated servers, where client screen classes are
 * absent; the annotation registers the static handler below on the event bus for the
 * electrical_power mod.
 */
@EventBusSubscriber(modid = "electrical_power", value = Dist.CLIENT)
public final class ClientModEvents {
    /**
     * Only static handlers are used, so no instance is ever created.
     */
    private ClientModEvents() {
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // Each lambda receives the menu the server opened, the player's inventory and the title,
        // and builds the matching screen; a menu type missing from this list gets no screen from
        // this handler.
        event.register(ModMenus.COAL_STEAM_GENERATOR_MENU.get(), (menu, inventory, title) -> new CoalSteamGeneratorScreen(menu, inventory, title));
        event.register(ModMenus.LITHOGRAPHY_MACHINE_MENU.get(), (menu, inventory, title) -> new LithographyMachineScreen(menu, inventory, title));
        event.register(ModMenus.HYDRAULIC_PRESS_MENU.get(), (menu, inventory, title) -> new HydraulicPressScreen(menu, inventory, title));
        event.register(ModMenus.CHEMICAL_TREATMENT_CHAMBER_MENU.get(), (menu, inventory, title) -> new ChemicalTreatmentChamberScreen(menu, inventory, title));
        event.register(ModMenus.CABLE_EXTRUDER_MENU.get(), (menu, inventory, title) -> new CableExtruderScreen(menu, inventory, title));
        event.register(ModMenus.TREE_EXTRACTOR_MENU.get(), (menu, inventory, title) -> new TreeExtractorScreen(menu, inventory, title));
        event.register(ModMenus.ELECTRIC_FURNACE_MENU.get(), (menu, inventory, title) -> new ElectricFurnaceScreen(menu, inventory, title));
        event.register(ModMenus.CRUSHER_MENU.get(), (menu, inventory, title) -> new CrusherScreen(menu, inventory, title));
        event.register(ModMenus.ROLLING_MACHINE_MENU.get(), (menu, inventory, title) -> new RollingMachineScreen(menu, inventory, title));
        event.register(ModMenus.LASER_DRILL_MENU.get(), (menu, inventory, title) -> new LaserDrillScreen(menu, inventory, title));
        event.register(ModMenus.SOLAR_PANEL_MENU.get(), (menu, inventory, title) -> new SolarPanelScreen(menu, inventory, title));
        event.register(ModMenus.SOLAR_TRANSFORMER_MENU.get(), (menu, inventory, title) -> new SolarTransformerScreen(menu, inventory, title));
        event.register(ModMenus.WIND_TURBINE_MENU.get(), (menu, inventory, title) -> new WindTurbineScreen(menu, inventory, title));
        event.register(ModMenus.BATTERY_MENU.get(), (menu, inventory, title) -> new BatteryScreen(menu, inventory, title));
        event.register(ModMenus.FLUID_TANK_MENU.get(), (menu, inventory, title) -> new FluidTankScreen(menu, inventory, title));
        event.register(ModMenus.ENERGY_MONITOR_MENU.get(), (menu, inventory, title) -> new EnergyMonitorScreen(menu, inventory, title));
        // The energy meter menu is drawn by EnergyRelayCableScreen; the two names differ, so
        // renaming either side means checking this pairing.
        event.register(ModMenus.ENERGY_METER_MENU.get(), (menu, inventory, title) -> new EnergyRelayCableScreen(menu, inventory, title));
        // Every call pairs a distinct menu type with one factory, so the order of these calls does
        // not matter.
        event.register(ModMenus.PIPE_FACE_FILTER_MENU.get(), (menu, inventory, title) -> new PipeFaceFilterScreen(menu, inventory, title));
    }
}
