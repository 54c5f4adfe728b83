/*
 * Defines the feature key for the rubber tree in the electrical_power namespace. It also builds a
 * TreeGrower named rubber around that key, which is what a sapling uses to grow the feature.
 */
package BraneFen.world.level.levelgen.feature;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class ModTreeGrowers {
    public static final ResourceKey<Feature> RUBBER_TREE = ResourceKey.create(Registries.FEATURE,
            Identifier.fromNamespaceAndPath("electrical_power", "rubber_tree"));

    public static final TreeGrower RUBBER = new TreeGrower(
            "rubber",
            WeightedList.of(RUBBER_TREE),
            WeightedList.of(),
            WeightedList.of(),
            RUBBER_TREE
    );

    private ModTreeGrowers() {
    }
}
