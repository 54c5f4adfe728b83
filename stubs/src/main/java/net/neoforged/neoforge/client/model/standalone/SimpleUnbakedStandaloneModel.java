// Stand-in for net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.client.model.standalone;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * A model file to bake on its own. quadCollection(id) bakes assets/<ns>/models/<path>.json (and its
 * parents) into one quad per element face: corners in block units, UVs in 0..1 of the face texture,
 * culled under the face's cullface, tint index kept (element rotations are not applied). A missing
 * file bakes to no quads.
 */
public final class SimpleUnbakedStandaloneModel<T> {
    private final Identifier model;
    private final BiFunction<Identifier, ResourceManager, T> baker;

    private SimpleUnbakedStandaloneModel(Identifier model, BiFunction<Identifier, ResourceManager, T> baker) {
        this.model = model;
        this.baker = baker;
    }

    public static SimpleUnbakedStandaloneModel<QuadCollection> quadCollection(Identifier model) {
        return new SimpleUnbakedStandaloneModel<>(model, SimpleUnbakedStandaloneModel::bakeQuads);
    }

    /** The model's id; its file is assets/<ns>/models/<path>.json. */
    public Identifier model() {
        return model;
    }

    public T bake(ResourceManager resources) {
        return baker.apply(model, resources);
    }

    private static QuadCollection bakeQuads(Identifier model, ResourceManager resources) {
        Map<String, String> textures = new HashMap<>();
        JsonArray elements = null;
        Identifier next = model;
        for (int depth = 0; next != null && depth < 16; depth++) {
            Optional<JsonObject> json = read(resources, next);
            // A root or parent model file that does not exist ends the chain quietly here, whereas
            // the game resolves an unknown model to its missing-model cube.
            if (json.isEmpty()) {
                break;
            }
            JsonObject o = json.get();
            if (o.has("textures")) {
                for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("textures").entrySet()) {
                    textures.putIfAbsent(e.getKey(), e.getValue().getAsString());
                }
            }
            if (elements == null && o.has("elements")) {
                elements = o.getAsJsonArray("elements");
            }
            next = o.has("parent") ? Identifier.parse(o.get("parent").getAsString()) : null;
        }
        List<BakedQuad> unculled = new ArrayList<>();
        Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);
        if (elements == null) {
            return new QuadCollection(unculled, culled);
        }
        RenderType renderType = RenderTypes.entityCutout(TextureAtlas.LOCATION_BLOCKS);
        for (JsonElement el : elements) {
            JsonObject element = el.getAsJsonObject();
            if (!element.has("faces")) {
                continue;
            }
            Vector3f from = vec(element.getAsJsonArray("from"));
            Vector3f to = vec(element.getAsJsonArray("to"));
            for (Map.Entry<String, JsonElement> f : element.getAsJsonObject("faces").entrySet()) {
                Direction dir = direction(f.getKey());
                JsonObject face = f.getValue().getAsJsonObject();
                // The length of a face's uv array is not checked here, unlike vanilla, which
                // rejects a uv that is not exactly four numbers; a face's "rotation" is also
                // ignored here, while vanilla turns the texture by it.
                float[] uv = face.has("uv") ? floats(face.getAsJsonArray("uv")) : defaultUv(dir, from, to);
                int tint = face.has("tintindex") ? face.get("tintindex").getAsInt() : -1;
                Identifier sprite = Identifier.parse(resolve(textures, face.has("texture") ? face.get("texture").getAsString() : "#missing"));
                BakedQuad quad = new BakedQuad(corners(dir, from, to), List.of(
                        new Vector2f(uv[0] / 16, uv[1] / 16), new Vector2f(uv[0] / 16, uv[3] / 16),
                        new Vector2f(uv[2] / 16, uv[3] / 16), new Vector2f(uv[2] / 16, uv[1] / 16)),
                        dir, new BakedQuad.MaterialInfo(sprite, tint, renderType));
                if (face.has("cullface")) {
                    culled.computeIfAbsent(direction(face.get("cullface").getAsString()), d -> new ArrayList<>()).add(quad);
                } else {
                    unculled.add(quad);
                }
            }
        }
        return new QuadCollection(unculled, culled);
    }

    private static Optional<JsonObject> read(ResourceManager resources, Identifier model) {
        Identifier file = Identifier.fromNamespaceAndPath(model.getNamespace(), "models/" + model.getPath() + ".json");
        Optional<Resource> res = resources.getResource(file);
        if (res.isEmpty()) {
            return Optional.empty();
        }
        try (Reader reader = res.get().openAsReader()) {
            return Optional.of(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Unreadable model " + file, e);
        }
    }

    private static String resolve(Map<String, String> textures, String ref) {
        for (int i = 0; i < 16 && ref.startsWith("#"); i++) {
            ref = textures.getOrDefault(ref.substring(1), "minecraft:missingno");
        }
        return ref.startsWith("#") ? "minecraft:missingno" : ref;
    }

    private static List<Vector3f> corners(Direction dir, Vector3f a, Vector3f b) {
        float x0 = a.x / 16, y0 = a.y / 16, z0 = a.z / 16, x1 = b.x / 16, y1 = b.y / 16, z1 = b.z / 16;
        return switch (dir) {
            case DOWN -> List.of(new Vector3f(x0, y0, z1), new Vector3f(x0, y0, z0), new Vector3f(x1, y0, z0), new Vector3f(x1, y0, z1));
            case UP -> List.of(new Vector3f(x0, y1, z0), new Vector3f(x0, y1, z1), new Vector3f(x1, y1, z1), new Vector3f(x1, y1, z0));
            case NORTH -> List.of(new Vector3f(x1, y1, z0), new Vector3f(x1, y0, z0), new Vector3f(x0, y0, z0), new Vector3f(x0, y1, z0));
            case SOUTH -> List.of(new Vector3f(x0, y1, z1), new Vector3f(x0, y0, z1), new Vector3f(x1, y0, z1), new Vector3f(x1, y1, z1));
            case WEST -> List.of(new Vector3f(x0, y1, z0), new Vector3f(x0, y0, z0), new Vector3f(x0, y0, z1), new Vector3f(x0, y1, z1));
            case EAST -> List.of(new Vector3f(x1, y1, z1), new Vector3f(x1, y0, z1), new Vector3f(x1, y0, z0), new Vector3f(x1, y1, z0));
        };
    }

    /** A face without "uv" maps the part of the texture its element covers. */
    private static float[] defaultUv(Direction dir, Vector3f a, Vector3f b) {
        // Vanilla mirrors three of these defaults, DOWN using 16 - to.z to 16 - from.z for v,
        // NORTH using 16 - to.x to 16 - from.x for u, and EAST using 16 - to.z to 16 - from.z for
        // u, while this stub maps them unmirrored; an element from [2,0,2] to [6,16,6] gets DOWN
        // uv 2,2,6,6 here and 2,10,6,14 in vanilla.
        return switch (dir) {
            case DOWN, UP -> new float[] {a.x, a.z, b.x, b.z};
            case NORTH, SOUTH -> new float[] {a.x, 16 - b.y, b.x, 16 - a.y};
            case WEST, EAST -> new float[] {a.z, 16 - b.y, b.z, 16 - a.y};
        };
    }

    private static Direction direction(String name) {
        return switch (name) {
            case "down", "bottom" -> Direction.DOWN;
            case "up", "top" -> Direction.UP;
            case "north" -> Direction.NORTH;
            case "south" -> Direction.SOUTH;
            case "west" -> Direction.WEST;
            case "east" -> Direction.EAST;
            default -> throw new IllegalStateException("Unknown face " + name);
        };
    }

    private static Vector3f vec(JsonArray a) {
        return new Vector3f(a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat());
    }

    private static float[] floats(JsonArray a) {
        float[] out = new float[a.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = a.get(i).getAsFloat();
        }
        return out;
    }
}
