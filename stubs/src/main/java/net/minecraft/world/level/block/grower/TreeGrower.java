// Stand-in for net.minecraft.world.level.block.grower.TreeGrower (outside code not served here): only what the mod calls.
package net.minecraft.world.level.block.grower;

import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

/** Which tree feature a sapling grows into. */
public class TreeGrower {
    private final String name;
    private final WeightedList<ResourceKey<Feature>> trees;
    private final WeightedList<ResourceKey<Feature>> flowerTrees;
    private final WeightedList<ResourceKey<Feature>> megaTrees;
    private final ResourceKey<Feature> fallback;

    public TreeGrower(String name, WeightedList<ResourceKey<Feature>> trees, WeightedList<ResourceKey<Feature>> flowerTrees,
            WeightedList<ResourceKey<Feature>> megaTrees, ResourceKey<Feature> fallback) {
        this.name = name;
        this.trees = trees;
        this.flowerTrees = flowerTrees;
        this.megaTrees = megaTrees;
        this.fallback = fallback;
    }

    public String name() {
        return name;
    }

    /** Replaces the sapling with air and places the chosen tree; puts the sapling back when the tree fails. */
    public boolean growTree(ServerLevel level, ChunkGenerator generator, BlockPos pos, BlockState sapling, RandomSource random) {
        // Only trees is drawn from, and megaTrees and flowerTrees go unused, while Minecraft's
        // grower first tries a 2x2 mega tree and picks a flower variant when flowers are near.
        Optional<ResourceKey<Feature>> key = trees.getRandom(random);
        if (key.isEmpty()) {
            key = Optional.ofNullable(fallback);
        }
        Feature feature = key.map(TreeGrower::resolve).orElse(null);
        if (feature == null) {
            return false;
        }
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_INVISIBLE);
        if (feature.place(level, generator, random, pos)) {
            return true;
        }
        level.setBlock(pos, sapling, Block.UPDATE_INVISIBLE);
        return false;
    }

    /** The configured feature under key; with none registered, the feature type of the same id with no settings. */
    static Feature resolve(ResourceKey<Feature> key) {
        Registry<Feature> configured = BuiltInRegistries.registry(Registries.FEATURE);
        Feature found = configured.getValue(key.identifier());
        if (found != null) {
            return found;
        }
        // Minecraft has no such fallback: an unregistered configured-feature key simply fails to
        // grow.
        MapCodec<? extends Feature> type = BuiltInRegistries.registry(Registries.FEATURE_TYPE).getValue(key.identifier());
        return type == null ? null : type.decode(JsonOps.INSTANCE, Map.of()).result().orElse(null);
    }
}
