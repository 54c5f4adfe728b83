/*
 * Declares the mod's menu types in the "electrical_power" namespace through one deferred register,
 * so each MenuType is built when the register fires rather than when the class loads. Each holder
 * pairs a registry path with a menu constructor wrapped by IMenuTypeExtension.create. That factory
 * receives the window id, the player inventory and a byte buffer of extra data sent when the menu
 * opens. Nothing here exists until MENU_TYPES is attached to the mod event bus, so reading a
 * holder's value before then fails.
 */
package BraneFen.registry;

import BraneFen.world.menu.BatteryMenu;
import BraneFen.world.menu.CableExtruderMenu;
import BraneFen.world.menu.ChemicalTreatmentChamberMenu;
import BraneFen.world.menu.CoalSteamGeneratorMenu;
import BraneFen.world.menu.CrusherMenu;
import BraneFen.world.menu.ElectricFurnaceMenu;
import BraneFen.world.menu.EnergyMonitorMenu;
import BraneFen.world.menu.EnergyRelayCableMenu;
import BraneFen.world.menu.FluidTankMenu;
import BraneFen.world.menu.HydraulicPressMenu;
import BraneFen.world.menu.LaserDrillMenu;
import BraneFen.world.menu.LithographyMachineMenu;
import BraneFen.world.menu.PipeFaceFilterMenu;
import BraneFen.world.menu.RollingMachineMenu;
import BraneFen.world.menu.SolarPanelMenu;
import BraneFen.world.menu.SolarTransformerMenu;
import BraneFen.world.menu.TreeExtractorMenu;
import BraneFen.world.menu.WindTurbineMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, "electrical_power");

    // Old menu id kept as an alias so existing references resolve to the renamed menu
    static {
        // Java runs static initializers in textual order, so this block must stay below
        // MENU_TYPES; placed above it, addAlias would be called on a null field. The alias target,
        // "energy_meter_menu", is the path registered further down for EnergyRelayCableMenu.
        MENU_TYPES.addAlias(
                Identifier.fromNamespaceAndPath("electrical_power", "energy_relay_cable_menu"),
                Identifier.fromNamespaceAndPath("electrical_power", "energy_meter_menu")
        );
    }

    /**
     * The registry path, not the field name, forms the menu's id: this one is
     * electrical_power:furnace_menu, and COAL_STEAM_GENERATOR_MENU likewise uses
     * steam_generator_menu. Changing a path changes the id that anything referring to the menu
     * must use.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ElectricFurnaceMenu>> ELECTRIC_FURNACE_MENU =
            MENU_TYPES.register("furnace_menu", () -> IMenuTypeExtension.create(ElectricFurnaceMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<CrusherMenu>> CRUSHER_MENU =
            MENU_TYPES.register("crusher_menu", () -> IMenuTypeExtension.create(CrusherMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<RollingMachineMenu>> ROLLING_MACHINE_MENU =
            MENU_TYPES.register("rolling_machine_menu", () -> IMenuTypeExtension.create(RollingMachineMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<CoalSteamGeneratorMenu>> COAL_STEAM_GENERATOR_MENU =
            MENU_TYPES.register("steam_generator_menu", () -> IMenuTypeExtension.create(CoalSteamGeneratorMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<LithographyMachineMenu>> LITHOGRAPHY_MACHINE_MENU =
            MENU_TYPES.register("lithography_machine_menu", () -> IMenuTypeExtension.create(LithographyMachineMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<HydraulicPressMenu>> HYDRAULIC_PRESS_MENU =
            MENU_TYPES.register("hydraulic_press_menu", () -> IMenuTypeExtension.create(HydraulicPressMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<ChemicalTreatmentChamberMenu>> CHEMICAL_TREATMENT_CHAMBER_MENU =
            MENU_TYPES.register("chemical_treatment_chamber_menu", () -> IMenuTypeExtension.create(ChemicalTreatmentChamberMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<CableExtruderMenu>> CABLE_EXTRUDER_MENU =
            MENU_TYPES.register("cable_extruder_menu", () -> IMenuTypeExtension.create(CableExtruderMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<TreeExtractorMenu>> TREE_EXTRACTOR_MENU =
            MENU_TYPES.register("tree_extractor_menu", () -> IMenuTypeExtension.create(TreeExtractorMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<SolarPanelMenu>> SOLAR_PANEL_MENU =
            MENU_TYPES.register("solar_panel_menu", () -> IMenuTypeExtension.create(SolarPanelMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<LaserDrillMenu>> LASER_DRILL_MENU =
            MENU_TYPES.register("laser_drill_menu", () -> IMenuTypeExtension.create(LaserDrillMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<SolarTransformerMenu>> SOLAR_TRANSFORMER_MENU =
            MENU_TYPES.register("solar_transformer_menu", () -> IMenuTypeExtension.create(SolarTransformerMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<WindTurbineMenu>> WIND_TURBINE_MENU =
            MENU_TYPES.register("wind_turbine_menu", () -> IMenuTypeExtension.create(WindTurbineMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<BatteryMenu>> BATTERY_MENU =
            MENU_TYPES.register("battery_menu", () -> IMenuTypeExtension.create(BatteryMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<FluidTankMenu>> FLUID_TANK_MENU =
            MENU_TYPES.register("fluid_tank_menu", () -> IMenuTypeExtension.create(FluidTankMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<EnergyMonitorMenu>> ENERGY_MONITOR_MENU =
            MENU_TYPES.register("energy_monitor_menu", () -> IMenuTypeExtension.create(EnergyMonitorMenu::new));
    /**
     * Despite the field name, this holds EnergyRelayCableMenu, and its path is the alias target
     * above, so lookups of electrical_power:energy_relay_cable_menu resolve to this entry.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<EnergyRelayCableMenu>> ENERGY_METER_MENU =
            MENU_TYPES.register("energy_meter_menu", () -> IMenuTypeExtension.create(EnergyRelayCableMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<PipeFaceFilterMenu>> PIPE_FACE_FILTER_MENU =
            MENU_TYPES.register("pipe_face_filter_menu", () -> IMenuTypeExtension.create(PipeFaceFilterMenu::new));

    /**
     * Holds only static registrations and is never instantiated.
     */
    private ModMenus() {}
}
