// Stand-in for JEI's runtime (outside code not served here): plain, records what plugins give it.
package mezz.jei.library.runtime;

import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.library.load.PluginRegistrations;
import mezz.jei.library.recipes.JeiRecipeManager;

public final class JeiRuntime implements IJeiRuntime {
    private final PluginRegistrations registrations;
    private final JeiRecipeManager recipeManager;

    public JeiRuntime(PluginRegistrations registrations) {
        this.registrations = registrations;
        this.recipeManager = new JeiRecipeManager(registrations);
    }

    public PluginRegistrations getRegistrations() {
        return registrations;
    }

    @Override
    public IRecipeManager getRecipeManager() {
        return recipeManager;
    }

    public JeiRecipeManager getJeiRecipeManager() {
        return recipeManager;
    }
}
