// Stand-in for net.minecraft.client.resources.model.ModelManager (outside code not served here): only what the mod calls.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelSet;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jetbrains.annotations.Nullable;

/**
 * Baked models: the standalone ones by key (baked by {@link #bakeStandalone}), and the block state
 * models. A standalone model whose file is missing is kept in {@link #missing()}; the textures of
 * the baked faces are stitched into the block atlas (so a missing one is recorded by the texture manager).
 */
public class ModelManager {
    private final Map<StandaloneModelKey<?>, Object> standalone = new HashMap<>();
    private final List<Identifier> missing = new ArrayList<>();
    private final BlockStateModelSet blockStateModels = new BlockStateModelSet();

    /** Bakes every registered standalone model, replacing what an earlier bake produced. */
    public void bakeStandalone(Map<StandaloneModelKey<?>, SimpleUnbakedStandaloneModel<?>> models, ResourceManager resources) {
        standalone.clear();
        missing.clear();
        models.forEach((key, model) -> {
            Identifier file = model.model().withPath("models/" + model.model().getPath() + ".json");
            if (resources.getResource(file).isEmpty()) {
                missing.add(file);
            }
            Object baked = model.bake(resources);
            if (baked instanceof QuadCollection quads) {
                quads.getAll().forEach(quad -> Minecraft.getInstance().getAtlasManager()
                        .get(new SpriteId(TextureAtlas.LOCATION_BLOCKS, quad.materialInfo().sprite())));
            }
            standalone.put(key, baked);
        });
    }

    /** The model files of the last bake that were not found. */
    public List<Identifier> missing() {
        return List.copyOf(missing);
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
