/*
 * Finds a recipe manager for a level by trying, in order, the level's own server, the current
 * server from the lifecycle hooks, and then the level's recipe access if it is itself a manager;
 * null when none applies.
 */
package BraneFen.recipe;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.RecipeAccess;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/** Resolves {@link RecipeManager} from a {@link Level}, falling back to the current server. */
public final class RecipeManagerAccess {
	private RecipeManagerAccess() {}

	@Nullable
	public static RecipeManager forLevel(@Nullable Level level) {
		if (level != null) {
			MinecraftServer server = level.getServer();
			if (server != null) {
				return server.getRecipeManager();
			}
		}
		MinecraftServer current = ServerLifecycleHooks.getCurrentServer();
		if (current != null) {
			return current.getRecipeManager();
		}
		if (level != null) {
			RecipeAccess access = level.recipeAccess();
			// Yields null when the level's recipe access is some other implementation.
			return access instanceof RecipeManager rm ? rm : null;
		}
		return null;
	}
}
