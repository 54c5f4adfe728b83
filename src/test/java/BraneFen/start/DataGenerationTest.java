/*
 * Runs NeoForge data generation into a JUnit temporary folder and checks the English lang file it
 * writes. A few keys must carry the expected names, and the text must equal the lang file on the
 * test classpath. Every item and block registered under the mod's namespace must have its
 * description key in it. generate starts the server before running the data launcher, so each test
 * writes and reads its own fresh output folder.
 */
package BraneFen.start;

import static org.junit.jupiter.api.Assertions.assertEquals;

import BraneFen.BraneFenMod;
import BraneFen.Play;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.fml.launch.Launcher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A data generation run writes the mod's English lang file, the same file the mod ships. */
class DataGenerationTest {
    private static final String LANG = "assets/electrical_power/lang/en_us.json";

    private static String generate(Path out) throws IOException {
        Play.server();
        // runData writes the generated assets under out, and LANG is resolved against that folder.
        Launcher.runData(out);
        return Files.readString(out.resolve(LANG));
    }

    @Test
    void writesLangFileThatShips(@TempDir Path out) throws IOException {
        String generated = generate(out);
        JsonObject lang = JsonParser.parseString(generated).getAsJsonObject();
        assertEquals("Electrical Furnace", lang.get("block.electrical_power.furnace").getAsString());
        assertEquals("Hammer", lang.get("item.electrical_power.hammer").getAsString());
        assertEquals("Light blue Laser Focus", lang.get("block.electrical_power.laser_focus_light_blue").getAsString());
        assertEquals("Resin: %s / %s mB", lang.get("message.electrical_power.jade.resin_cauldron.resin").getAsString());

        try (InputStream shipped = DataGenerationTest.class.getClassLoader().getResourceAsStream(LANG)) {
            // The whole string is compared, so any difference in key order, spacing or line
            // endings fails the test.
            assertEquals(generated, new String(shipped.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Every block and item of the mod has its name in the file. */
    @Test
    void namesEveryBlockAndItem(@TempDir Path out) throws IOException {
        JsonObject lang = JsonParser.parseString(generate(out)).getAsJsonObject();
        List<String> missing = new ArrayList<>();
        // Collects the description ID of each of the mod's items that has no key in the lang file;
        // blocks are added next.
        BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals(BraneFenMod.MOD_ID))
                .map(id -> BuiltInRegistries.ITEM.getValue(id).getDescriptionId())
                .filter(key -> !lang.has(key)).forEach(missing::add);
        BuiltInRegistries.BLOCK.keySet().stream().filter(id -> id.getNamespace().equals(BraneFenMod.MOD_ID))
                .map(id -> BuiltInRegistries.BLOCK.getValue(id).getDescriptionId())
                .filter(key -> !lang.has(key)).forEach(missing::add);
        // Comparing with an empty list makes a failure print every missing key.
        assertEquals(List.of(), missing);
    }
}
