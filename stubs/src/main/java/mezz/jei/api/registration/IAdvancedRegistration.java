// Stand-in for mezz.jei.api.registration.IAdvancedRegistration (outside code not served here): only what the mod calls.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.advanced.IRecipeManagerPlugin;

public interface IAdvancedRegistration {
    void addRecipeManagerPlugin(IRecipeManagerPlugin plugin);
}
