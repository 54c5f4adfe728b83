/*
 * Looks up items and blocks registered under the electrical_power_base namespace by path, and
 * compares given instances against them. Each call builds an identifier and queries the built-in
 * registry again, with no caching.
 */
package BraneFen.registry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Lookups for content registered under the base mod's namespace. */
public final class BaseContent {
	public static final String MOD_ID = "electrical_power_base";

	private BaseContent() {}

	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath(MOD_ID, path);
	}

	public static Item item(String path) {
		return BuiltInRegistries.ITEM.getValue(id(path));
	}

	public static ItemStack stack(String path) {
		return new ItemStack(item(path));
	}

	public static Block block(String path) {
		Block block = BuiltInRegistries.BLOCK.getValue(id(path));
		// A null lookup result becomes air, so defaultState is never called on null.
		return block == null ? Blocks.AIR : block;
	}

	public static BlockState defaultState(String path) {
		return block(path).defaultBlockState();
	}

	public static boolean is(Item item, String path) {
		// Compares by identity against the registry entry; a null argument never matches.
		return item != null && item == item(path);
	}

	public static boolean is(Block block, String path) {
		return block != null && block == block(path);
	}
}
