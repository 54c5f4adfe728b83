// Stand-in for mezz.jei.api.runtime.IJeiRuntime (outside code not served here): only what the mod calls.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IRecipeManager;

public interface IJeiRuntime {
    IRecipeManager getRecipeManager();
}
