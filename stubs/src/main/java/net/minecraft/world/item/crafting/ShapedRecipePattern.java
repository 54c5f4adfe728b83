// Stand-in for net.minecraft.world.item.crafting.ShapedRecipePattern (outside code not served here): only what the mod calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/** A shaped grid: width x height cells, row-major, empty cells are Optional.empty(). JSON "key" + "pattern". */
public record ShapedRecipePattern(int width, int height, List<Optional<Ingredient>> ingredients) {
    private record Data(Map<String, Ingredient> key, List<String> pattern) {
        static final MapCodec<Data> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.unboundedMap(Codec.STRING, Ingredient.CODEC).fieldOf("key").forGetter(Data::key),
                Codec.STRING.listOf().fieldOf("pattern").forGetter(Data::pattern)
        ).apply(i, Data::new));
    }

    public static final MapCodec<ShapedRecipePattern> MAP_CODEC = Data.MAP_CODEC.flatXmap(
            ShapedRecipePattern::unpack, p -> DataResult.success(p.pack()));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipePattern> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.width);
                buf.writeVarInt(p.height);
                for (Optional<Ingredient> cell : p.ingredients) {
                    buf.writeBoolean(cell.isPresent());
                    cell.ifPresent(ing -> Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ing));
                }
            },
            buf -> {
                int w = buf.readVarInt();
                int h = buf.readVarInt();
                List<Optional<Ingredient>> cells = new ArrayList<>();
                for (int i = 0; i < w * h; i++) {
                    cells.add(buf.readBoolean() ? Optional.of(Ingredient.CONTENTS_STREAM_CODEC.decode(buf)) : Optional.empty());
                }
                return new ShapedRecipePattern(w, h, cells);
            });

    /**
     * Unlike the game, this stub neither trims blank outer rows and columns nor rejects a grid
     * over three by three or key symbols the pattern never uses.
     */
    private static DataResult<ShapedRecipePattern> unpack(Data data) {
        List<String> rows = data.pattern();
        if (rows.isEmpty()) {
            return DataResult.error(() -> "Empty pattern");
        }
        int width = rows.get(0).length();
        List<Optional<Ingredient>> cells = new ArrayList<>();
        for (String row : rows) {
            if (row.length() != width) {
                return DataResult.error(() -> "Pattern rows differ in width");
            }
            for (char c : row.toCharArray()) {
                if (c == ' ') {
                    cells.add(Optional.empty());
                    continue;
                }
                Ingredient ingredient = data.key().get(String.valueOf(c));
                if (ingredient == null) {
                    return DataResult.error(() -> "Pattern key '" + c + "' is not defined");
                }
                cells.add(Optional.of(ingredient));
            }
        }
        return DataResult.success(new ShapedRecipePattern(width, rows.size(), cells));
    }

    /**
     * The game keeps the decoded key and pattern and fails to encode one it did not decode; this
     * stub rebuilds them, naming each distinct ingredient object by letters from A, so the
     * original symbols are lost.
     */
    private Data pack() {
        Map<Ingredient, Character> keys = new IdentityHashMap<>();
        Map<String, Ingredient> key = new LinkedHashMap<>();
        List<String> rows = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < width; x++) {
                Optional<Ingredient> cell = ingredients.get(x + y * width);
                if (cell.isEmpty()) {
                    row.append(' ');
                    continue;
                }
                char c = keys.computeIfAbsent(cell.get(), ing -> (char) ('A' + keys.size()));
                key.put(String.valueOf(c), cell.get());
                row.append(c);
            }
            rows.add(row.toString());
        }
        return new Data(key, rows);
    }

    /** True when the grid holds this pattern (or its mirror) somewhere and nothing else. */
    public boolean matches(CraftingInput input) {
        // Every offset within the input is tried here, while the game expects input already
        // trimmed to exactly the pattern's width and height.
        for (int ox = 0; ox + width <= input.width(); ox++) {
            for (int oy = 0; oy + height <= input.height(); oy++) {
                if (matchesAt(input, ox, oy, false) || matchesAt(input, ox, oy, true)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matchesAt(CraftingInput input, int ox, int oy, boolean mirrored) {
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                ItemStack stack = input.getItem(x, y);
                int px = x - ox;
                int py = y - oy;
                if (px < 0 || py < 0 || px >= width || py >= height) {
                    if (!stack.isEmpty()) {
                        return false;
                    }
                    continue;
                }
                Optional<Ingredient> cell = ingredients.get((mirrored ? width - 1 - px : px) + py * width);
                if (cell.isEmpty() ? !stack.isEmpty() : !cell.get().test(stack)) {
                    return false;
                }
            }
        }
        return true;
    }
}
