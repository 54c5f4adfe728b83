// Stand-in for net.minecraft.client.renderer.texture.TextureManager (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;

/**
 * Textures registered under ids; release() forgets and closes one. find() is how drawing and
 * stitching ask for a texture file: one registered here or shipped in the assets is found, any
 * other is kept in {@link #missing()}. The game's own textures (namespace minecraft) ship with the
 * game, which is not here, so they are not looked for.
 */
public class TextureManager {
    private final Map<Identifier, DynamicTexture> textures = new HashMap<>();
    private final Set<Identifier> missing = new LinkedHashSet<>();

    /** Whether the texture file (e.g. ns:textures/gui/x.png) can be drawn; a missing one is recorded. */
    public boolean find(Identifier file) {
        if (textures.containsKey(file) || file.getNamespace().equals("minecraft")
                || ResourceManager.ASSETS.getResource(file).isPresent()) {
            return true;
        }
        missing.add(file);
        return false;
    }

    /** Every texture file asked for that was not found, in the order first asked. */
    public List<Identifier> missing() {
        return List.copyOf(missing);
    }

    public void register(Identifier id, DynamicTexture texture) {
        DynamicTexture old = textures.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    public void release(Identifier id) {
        DynamicTexture old = textures.remove(id);
        if (old != null) {
            old.close();
        }
    }

    @Nullable
    public DynamicTexture getTexture(Identifier id) {
        return textures.get(id);
    }
}
