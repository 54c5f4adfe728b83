// Stand-in for net.neoforged.neoforge.data.event.GatherDataEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.data.event;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Fired on the mod bus for a data run; providers added here are run by the generator into its output folder. */
public class GatherDataEvent extends Event implements IModBusEvent {
    private final DataGenerator generator;

    public GatherDataEvent(Path outputFolder) {
        this.generator = new DataGenerator(new PackOutput(outputFolder));
    }

    public DataGenerator getGenerator() {
        return generator;
    }

    public <T extends DataProvider> T addProvider(T provider) {
        return generator.addProvider(provider);
    }

    /** Holds the providers of a data run and runs them, in the order added, into the pack output. */
    public static final class DataGenerator {
        private final PackOutput packOutput;
        private final List<DataProvider> providers = new ArrayList<>();

        DataGenerator(PackOutput packOutput) {
            this.packOutput = packOutput;
        }

        public PackOutput getPackOutput() {
            return packOutput;
        }

        public <T extends DataProvider> T addProvider(T provider) {
            providers.add(provider);
            return provider;
        }

        public List<DataProvider> getProviders() {
            return Collections.unmodifiableList(providers);
        }

        /** Runs every provider and waits for it; a failing provider fails the run. */
        public void run() {
            for (DataProvider provider : providers) {
                provider.run(CachedOutput.NO_CACHE).join();
            }
        }
    }
}
