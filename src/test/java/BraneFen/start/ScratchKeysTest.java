package BraneFen.start;

import BraneFen.Play;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class ScratchKeysTest {
    @Test
    void gen() {
        Play.server();
        net.neoforged.fml.launch.Launcher.runData(Path.of("/tmp/ep/start_gen"));
    }
}
