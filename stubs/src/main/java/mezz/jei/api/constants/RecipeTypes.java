// Stand-in for mezz.jei.api.constants.RecipeTypes (outside code not served here): only what the mod calls.
package mezz.jei.api.constants;

public class RecipeTypes {
}
