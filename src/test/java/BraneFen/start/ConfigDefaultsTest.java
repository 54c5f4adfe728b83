/*
 * Checks that no common config file exists, starts the server, and compares each BraneFenConfig
 * getter with the value it gives when no file is read.
 */
package BraneFen.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import BraneFen.Play;
import BraneFen.config.BraneFenConfig;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** Without a file: the COMMON config the mod registers answers its defaults. */
class ConfigDefaultsTest {
    @Test
    void defaultsWithoutFile() {
        // The test fails here if a config file is present.
        assertFalse(Files.exists(Path.of("config", "electrical_power-common.toml")));
        Play.server();
        assertEquals(16384, BraneFenConfig.creativeGeneratorOutputPerSide());
        assertEquals(16, BraneFenConfig.energyMonitorMaxWidth());
        assertEquals(5, BraneFenConfig.energyMonitorRefreshTicks());
        assertEquals(64, BraneFenConfig.energyMemoryCardMaxMeters());
        assertEquals(35, BraneFenConfig.windTurbineMinMastHeight());
        assertEquals(45, BraneFenConfig.windTurbineMaxMastHeight());
    }
}
