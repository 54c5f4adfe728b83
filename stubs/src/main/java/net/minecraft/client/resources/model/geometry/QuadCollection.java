// Stand-in for net.minecraft.client.resources.model.geometry.QuadCollection (outside code not served here): only what the mod calls.
package net.minecraft.client.resources.model.geometry;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

/** Baked quads of a model: unculled ones under null, culled ones per face; getAll() lists every quad. */
public final class QuadCollection {
    public static final QuadCollection EMPTY = new QuadCollection(List.of(), Map.of());

    private final List<BakedQuad> unculled;
    private final Map<Direction, List<BakedQuad>> culled;
    private final List<BakedQuad> all;

    public QuadCollection(List<BakedQuad> unculled, Map<Direction, List<BakedQuad>> culled) {
        this.unculled = List.copyOf(unculled);
        this.culled = new EnumMap<>(Direction.class);
        List<BakedQuad> every = new ArrayList<>(this.unculled);
        culled.forEach((d, quads) -> {
            this.culled.put(d, List.copyOf(quads));
            every.addAll(quads);
        });
        this.all = List.copyOf(every);
    }

    public List<BakedQuad> getQuads(@Nullable Direction direction) {
        return direction == null ? unculled : culled.getOrDefault(direction, List.of());
    }

    public List<BakedQuad> getAll() {
        return all;
    }
}
