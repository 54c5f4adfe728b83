// Stand-in for JEI's start-up sequence (outside code not served here): plain, records what plugins give it.
package mezz.jei.library.startup;

import java.util.List;
import java.util.function.BiConsumer;
import mezz.jei.api.IModPlugin;
import mezz.jei.library.load.PluginRegistrations;
import mezz.jei.library.plugins.vanilla.CraftingRecipeCategory;
import mezz.jei.library.runtime.JeiRuntime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calls the plugins in JEI's order: every phase for all plugins, then the runtime. As in JEI, a
 * plugin that throws in one phase is logged and skipped for that phase; the failure is kept in
 * {@link PluginRegistrations#failures}.
 */
public final class JeiStarter {
    private static final Logger LOGGER = LoggerFactory.getLogger("JEI");

    private JeiStarter() {
    }

    public static JeiRuntime start(List<? extends IModPlugin> plugins) {
        PluginRegistrations registrations = new PluginRegistrations();
        each(plugins, registrations, "registerItemSubtypes", IModPlugin::registerItemSubtypes);
        // JEI's own crafting page comes first, as its internal plugin registers before mods.
        registrations.addRecipeCategories(new CraftingRecipeCategory(registrations.guiHelper));
        each(plugins, registrations, "registerCategories", IModPlugin::registerCategories);
        each(plugins, registrations, "registerRecipes", IModPlugin::registerRecipes);
        each(plugins, registrations, "registerRecipeCatalysts", IModPlugin::registerRecipeCatalysts);
        each(plugins, registrations, "registerAdvanced", IModPlugin::registerAdvanced);
        JeiRuntime runtime = new JeiRuntime(registrations);
        each(plugins, registrations, "onRuntimeAvailable", (plugin, r) -> plugin.onRuntimeAvailable(runtime));
        return runtime;
    }

    public static void stop(List<? extends IModPlugin> plugins) {
        plugins.forEach(IModPlugin::onRuntimeUnavailable);
    }

    private static void each(List<? extends IModPlugin> plugins, PluginRegistrations registrations, String phase,
            BiConsumer<IModPlugin, PluginRegistrations> call) {
        for (IModPlugin plugin : plugins) {
            try {
                call.accept(plugin, registrations);
            } catch (RuntimeException e) {
                LOGGER.error("Plugin {} failed in {}", plugin.getPluginUid(), phase, e);
                registrations.failures.add(e);
            }
        }
    }
}
