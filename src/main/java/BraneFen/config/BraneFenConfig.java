/*
 * Declares server-side tunables for the creative generator, energy monitor walls, memory cards and
 * wind turbine masts as one NeoForge ModConfigSpec, built once in the static initializer. Each
 * value sits under a named section with a default and an allowed range, and the builder must
 * define every value before build() produces SPEC. Callers read the live values through the static
 * getters rather than the private fields. The mast-height getters also reconcile a minimum and
 * maximum that were set out of order.
 */
package BraneFen.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class BraneFenConfig {
    public static final ModConfigSpec SPEC;

    private static final ModConfigSpec.IntValue CREATIVE_GENERATOR_OUTPUT_PER_SIDE;

    private static final ModConfigSpec.IntValue ENERGY_MONITOR_MAX_WIDTH;
    private static final ModConfigSpec.IntValue ENERGY_MONITOR_MAX_HEIGHT;
    private static final ModConfigSpec.IntValue ENERGY_MONITOR_REFRESH_TICKS;
    private static final ModConfigSpec.IntValue ENERGY_MONITOR_OFFLINE_TIMEOUT_TICKS;
    private static final ModConfigSpec.IntValue ENERGY_MEMORY_CARD_MAX_METERS;
    private static final ModConfigSpec.IntValue WIND_TURBINE_MIN_MAST_HEIGHT;
    private static final ModConfigSpec.IntValue WIND_TURBINE_MAX_MAST_HEIGHT;

    static {
        // Each push/pop pair scopes the keys defined between them into one named section, so this
        // value is stored as creative_generator.output_per_side.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("creative_generator");
        // The lower bound of 1 means a configured output of zero or less is rejected by the range
        // check.
        CREATIVE_GENERATOR_OUTPUT_PER_SIDE = builder
                .comment("FE per tick sent to each side by the Creative Energy Generator.")
                .defineInRange("output_per_side", 16384, 1, Integer.MAX_VALUE);
        builder.pop();

        builder.push("energy_monitor");
        // The default equals the upper bound, so width and height can only be lowered from 16,
        // never raised.
        ENERGY_MONITOR_MAX_WIDTH = builder
                .comment("Max width (blocks) of an Energy Monitor screen wall.")
                .defineInRange("max_multiblock_width", 16, 1, 16);
        ENERGY_MONITOR_MAX_HEIGHT = builder
                .comment("Max height (blocks) of an Energy Monitor screen wall.")
                .defineInRange("max_multiblock_height", 16, 1, 16);
        ENERGY_MONITOR_REFRESH_TICKS = builder
                .comment("Refresh interval (ticks) for displayed data / client sync.")
                .defineInRange("refresh_ticks", 5, 1, 200);
        // With both defaults, a cable goes offline after 40 ticks, which is eight refresh
        // intervals of 5 ticks.
        ENERGY_MONITOR_OFFLINE_TIMEOUT_TICKS = builder
                .comment("Ticks without an update before a linked cable is marked offline.")
                .defineInRange("offline_timeout_ticks", 40, 5, 1200);
        ENERGY_MEMORY_CARD_MAX_METERS = builder
                .comment("Max number of meters that can be stored on an Energy Memory Card.")
                .defineInRange("memory_card_max_meters", 64, 1, 512);
        builder.pop();

        builder.push("wind_turbine");
        // Minimum and maximum are range-checked separately, each within 3 to 45, so a file can set
        // the minimum above the maximum; the getters below handle that case.
        WIND_TURBINE_MIN_MAST_HEIGHT = builder
                .comment("Minimum mast height (blocks, base included). Default 35 for production; lower it for testing.")
                .defineInRange("min_mast_height", 35, 3, 45);
        WIND_TURBINE_MAX_MAST_HEIGHT = builder
                .comment("Maximum mast height (blocks, base included). 45 = 100% of the nacelle tier output.")
                .defineInRange("max_mast_height", 45, 3, 45);
        builder.pop();

        // Assigned last because build() captures only the values defined before it.
        SPEC = builder.build();
    }

    /**
     * Holds only static state and accessors, so it is never instantiated.
     */
    private BraneFenConfig() {}

    public static int creativeGeneratorOutputPerSide() {
        return CREATIVE_GENERATOR_OUTPUT_PER_SIDE.get();
    }

    public static int energyMonitorMaxWidth() {
        return ENERGY_MONITOR_MAX_WIDTH.get();
    }

    public static int energyMonitorMaxHeight() {
        return ENERGY_MONITOR_MAX_HEIGHT.get();
    }

    public static int energyMonitorRefreshTicks() {
        return ENERGY_MONITOR_REFRESH_TICKS.get();
    }

    public static int energyMonitorOfflineTimeoutTicks() {
        return ENERGY_MONITOR_OFFLINE_TIMEOUT_TICKS.get();
    }

    public static int energyMemoryCardMaxMeters() {
        return ENERGY_MEMORY_CARD_MAX_METERS.get();
    }

    /** Minimum turbine mast height (blocks). */
    public static int windTurbineMinMastHeight() {
        // Taking the smaller of the two keeps min no greater than max: with min_mast_height 40 and
        // max_mast_height 20 this returns 20 and the max getter returns 40.
        return Math.min(WIND_TURBINE_MIN_MAST_HEIGHT.get(), WIND_TURBINE_MAX_MAST_HEIGHT.get());
    }

    /** Maximum turbine mast height (blocks). */
    public static int windTurbineMaxMastHeight() {
        return Math.max(WIND_TURBINE_MIN_MAST_HEIGHT.get(), WIND_TURBINE_MAX_MAST_HEIGHT.get());
    }
}
