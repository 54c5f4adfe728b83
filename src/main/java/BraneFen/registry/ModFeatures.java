/*
 * Registers the rubber tree world-generation feature type by exposing its codec under the
 * "electrical_power" namespace.
 */
package BraneFen.registry;

import BraneFen.world.level.levelgen.feature.RubberTreeFeature;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModFeatures {
    public static final DeferredRegister<MapCodec<? extends Feature>> FEATURES =
            DeferredRegister.create(Registries.FEATURE_TYPE, "electrical_power");

    /**
     * The registry entry is the codec rather than a feature instance, so configured features refer
     * to it by the "rubber_tree" name.
     */
    public static final DeferredHolder<MapCodec<? extends Feature>, MapCodec<RubberTreeFeature>> RUBBER_TREE =
            FEATURES.register("rubber_tree", () -> RubberTreeFeature.CODEC);

    private ModFeatures() {
    }
}
