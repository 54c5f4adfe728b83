// Stand-in for net.minecraft.client.resources.model.ModelManager (outside code not served here): only what the mod calls.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelSet;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jetbrains.annotations.Nullable;

/** Baked models: the standalone ones by key (baked by {@link #bakeStandalone}), and the block state models. */
public class ModelManager {
    private final Map<StandaloneModelKey<?>, Object> standalone = new HashMap<>();
    private final BlockStateModelSet blockStateModels = new BlockStateModelSet();

    /** Bakes every registered standalone model, replacing what an earlier bake produced. */
    public void bakeStandalone(Map<StandaloneModelKey<?>, SimpleUnbakedStandaloneModel<?>> models, ResourceManager resources) {
        standalone.clear();
        models.forEach((key, model) -> standalone.put(key, model.bake(resources)));
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getStandaloneModel(StandaloneModelKey<T> key) {
        return (T) standalone.get(key);
    }

    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModels;
    }
}
