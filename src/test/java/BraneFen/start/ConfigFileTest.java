package BraneFen.start;

import static org.junit.jupiter.api.Assertions.assertEquals;

import BraneFen.Play;
import BraneFen.config.BraneFenConfig;
import BraneFen.world.blockentity.CreativeEnergyGeneratorBlockEntity;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * From a file: config/electrical_power-common.toml in the working folder is read when the mod loads
 * (once per JVM, so the file is written before the first start of this class's JVM).
 */
class ConfigFileTest {
    private static final Path FILE = Path.of("config", "electrical_power-common.toml");

    @BeforeAll
    static void writeConfig() throws IOException {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, """
                [creative_generator]
                \t# FE per tick sent to each side
                \toutput_per_side = 100

                [energy_monitor]
                \trefresh_ticks = 0
                \tmemory_card_max_meters = 7

                [wind_turbine]
                \tmin_mast_height = 45
                \tmax_mast_height = 40
                """);
    }

    @AfterAll
    static void deleteConfig() throws IOException {
        Files.deleteIfExists(FILE);
    }

    @Test
    void creativeGeneratorSendsTheConfiguredAmount() {
        Play play = Play.server();
        BlockPos generator = new BlockPos(0, 64, 0);
        play.place("creative_generator", generator);
        play.place("battery_t1", generator.east());
        play.tick(3);
        CreativeEnergyGeneratorBlockEntity be = (CreativeEnergyGeneratorBlockEntity) play.level.getBlockEntity(generator);
        assertEquals(100, be.energySuppliedLastTick());
    }

    /** Out-of-range values keep their defaults, absent keys too; the mast bounds are put in order. */
    @Test
    void rangeChecksAndMastOrder() {
        Play.server();
        assertEquals(5, BraneFenConfig.energyMonitorRefreshTicks());
        assertEquals(7, BraneFenConfig.energyMemoryCardMaxMeters());
        assertEquals(16, BraneFenConfig.energyMonitorMaxWidth());
        assertEquals(40, BraneFenConfig.windTurbineMinMastHeight());
        assertEquals(45, BraneFenConfig.windTurbineMaxMastHeight());
    }
}
