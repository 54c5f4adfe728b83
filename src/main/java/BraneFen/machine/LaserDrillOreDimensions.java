/*
 * Decides which dimensions a laser-drill ore may be mined in by guessing from the item's registry
 * path, then checks the current level against that set. Nether patterns are tested before End
 * patterns, and anything unmatched defaults to the Overworld.
 */
package BraneFen.machine;

import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** Dimension allowlists for laser-drill ore handlers. */
public final class LaserDrillOreDimensions {
    private LaserDrillOreDimensions() {
    }

    public static Set<Identifier> overworldOnly() {
        return Set.of(Level.OVERWORLD.identifier());
    }

    public static Set<Identifier> netherOnly() {
        return Set.of(Level.NETHER.identifier());
    }

    public static Set<Identifier> endOnly() {
        return Set.of(Level.END.identifier());
    }

    /**
     * The nether test runs first, so a path that matches both, such as end_stone_nether_ore, is
     * Nether-only.
     */
    public static Set<Identifier> inferFromItemId(Identifier itemId) {
        String path = itemId.getPath().toLowerCase(java.util.Locale.ROOT);
        if (isNetherOre(path)) {
            return netherOnly();
        }
        if (isEndOre(path)) {
            return endOnly();
        }
        return overworldOnly();
    }

    /**
     * Items without a registry key fall back to Overworld-only.
     */
    public static Set<Identifier> inferFromItem(Item item) {
        return item.builtInRegistryHolder().unwrapKey()
                .map(net.minecraft.resources.ResourceKey::identifier)
                .map(LaserDrillOreDimensions::inferFromItemId)
                .orElseGet(LaserDrillOreDimensions::overworldOnly);
    }

    /**
     * Requires exact identifier membership, so an empty set allows no dimension.
     */
    public static boolean isAllowedIn(Set<Identifier> allowedDimensions, Level level) {
        Identifier current = level.dimension().identifier();
        return allowedDimensions.contains(current);
    }

    private static boolean isNetherOre(String path) {
        return path.endsWith("_nether_ore")
                || path.contains("_nether_ore")
                || path.contains("nether")
                || path.contains("ancient_debris");
    }

    /**
     * && binds tighter than ||, so "starts with end_ and contains ore" is one test, while the
     * chorus items match only by exact path.
     */
    private static boolean isEndOre(String path) {
        return path.endsWith("_end_ore")
                || path.contains("_end_ore")
                || path.startsWith("end_stone")
                || path.endsWith("_end_stone")
                || path.startsWith("end_") && path.contains("ore")
                || path.equals("chorus_fruit")
                || path.equals("chorus_flower");
    }
}
