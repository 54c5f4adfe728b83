/*
 * Hooks into the data-generation event and registers three providers that share the generator's
 * pack output, including an English (en_us) language provider.
 */
package BraneFen.data;

import net.neoforged.neoforge.data.event.GatherDataEvent;

public final class ModDataGenerators {
    private ModDataGenerators() {
    }

    public static void gatherData(GatherDataEvent e) {
        e.addProvider(new ModBlockStates(e.getGenerator().getPackOutput()));
        e.addProvider(new ModModels(e.getGenerator().getPackOutput()));
        e.addProvider(new ModLanguage(e.getGenerator().getPackOutput(), "en_us"));
    }
}
