/*
 * Builds and serves a weighted table of ore items that the laser drill can produce. An entry list
 * is assembled from three sources in a fixed order: the datapack JSON file, a hard-coded set of
 * vanilla ores, then items found under common ore tags. Entries are keyed by material plus
 * dimension, so each source after the datapack only fills keys that are still free. The finished
 * list is stored in the shared static ENTRIES. roll() loads that table on the server the first
 * time it is needed, then makes a weighted random pick using each entry's weight at the
 * controller's height, biome and dimension.
 */
package BraneFen.machine;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

import org.jetbrains.annotations.Nullable;

/**
 * Weighted ore tables for the laser drill.
 *
 * <p>Ores are discovered from {@code c:ores/*} and {@code c:raw_ores/*} tags, matched to
 * lens colours, then spawned by depth and biome. Datapack overrides are read from
 * {@code electrical_power:laser_drill_ores}.
 */
public final class LaserDrillOreRegistry {

    /**
     * Only resource read by loadFromDatapack; its top level must be a JSON array, otherwise
     * parsing throws and the whole file is ignored.
     */
    private static final Identifier FILE_ID =
            Identifier.fromNamespaceAndPath("electrical_power", "laser_drill_ores.json");

    /**
     * Tag namespace that discoverTagPrefix accepts; tags in any other namespace are skipped.
     */
    private static final String COMMON = "c";

    /**
     * Fallback weight used by weightAt when no rarity band matches, by JSON rarities without a
     * weight, and by every tag-discovered entry.
     */
    private static final int DEFAULT_DISCOVERED_WEIGHT = 2;
    /**
     * Depth band for default rarities; parseRarities uses 0..255 instead when a JSON band omits
     * its depths.
     */
    private static final int DEFAULT_DEPTH_MIN = -64;
    private static final int DEFAULT_DEPTH_MAX = 512;

    /**
     * Active table, replaced whole by reloadFrom. An empty list means "not loaded yet", which
     * makes ensureLoaded retry.
     */
    private static List<LaserDrillOreEntry> ENTRIES = List.of();

    /**
     * One depth band with optional biome filters; an entry may carry several, and weightAt takes
     * the highest matching weight.
     */
    public record LaserDrillOreRarity(
            int depthMin,
            int depthMax,
            int weight,
            Set<Identifier> biomeWhitelist,
            Set<Identifier> biomeBlacklist
    ) {
        /**
         * Depth bounds are inclusive: a band of 5..16 matches y=5 and y=16. A biome without a
         * registry key only passes when no whitelist is set. The blacklist is checked first, so a
         * biome listed in both sets is rejected.
         */
        boolean matches(int miningY, Holder<Biome> biome) {
            if (miningY < depthMin || miningY > depthMax) {
                return false;
            }
            Identifier biomeId = biome.unwrapKey().map(ResourceKey::identifier).orElse(null);
            if (biomeId == null) {
                return biomeWhitelist.isEmpty();
            }
            if (!biomeBlacklist.isEmpty() && biomeBlacklist.contains(biomeId)) {
                return false;
            }
            if (!biomeWhitelist.isEmpty()) {
                return biomeWhitelist.contains(biomeId);
            }
            return true;
        }
    }

    /**
     * materialKey together with allowedDimensions forms the map key used by putEntry, so there is
     * at most one entry per material per dimension.
     */
    public record LaserDrillOreEntry(
            Item item,
            DyeColor lensColor,
            String materialKey,
            Set<Identifier> allowedDimensions,
            List<LaserDrillOreRarity> rarities
    ) {
        /**
         * Returns 0 only when the dimension is not allowed, and roll drops such entries. Otherwise
         * it takes the highest weight among matching bands, falls back to 2, and adds 5 when the
         * focus colour equals the lens colour. For example, default diamond at y=10 gives
         * max(4,2)=4, or 9 with a LIGHT_BLUE focus; at y=100 only the wide band matches, giving 2,
         * or 7 with the focus.
         */
        int weightAt(Level level, int miningY, Holder<Biome> biome, @Nullable DyeColor focusColor) {
            if (!LaserDrillOreDimensions.isAllowedIn(allowedDimensions, level)) {
                return 0;
            }
            int best = 0;
            for (LaserDrillOreRarity rarity : rarities) {
                if (rarity.matches(miningY, biome)) {
                    best = Math.max(best, rarity.weight());
                }
            }
            // A zero or negative result, including a band whose own weight is 0, becomes 2. Within
            // an allowed dimension, depth and biome therefore change the odds but never exclude
            // the ore.
            if (best <= 0) {
                best = DEFAULT_DISCOVERED_WEIGHT;
            }
            if (focusColor != null && focusColor == lensColor) {
                best += 5;
            }
            return best;
        }
    }

    /**
     * Static-only holder; no instances.
     */
    private LaserDrillOreRegistry() {
    }

    /**
     * Rebuild the ore table from a resource manager and registry lookup (tag discovery + JSON overrides).
     */
    public static void reloadFrom(ResourceManager resourceManager, HolderLookup.Provider registries) {
        // The new list is built fully before the single assignment, so roll sees either the old
        // table or the new one.
        ENTRIES = buildEntries(resourceManager, registries.lookupOrThrow(Registries.ITEM));
    }

    /**
     * Discover/override entries without installing them as the active table.
     */
    public static List<LaserDrillOreEntry> entriesForDisplay(ResourceManager resourceManager, HolderLookup.Provider registries) {
        // Same build as reloadFrom, but ENTRIES is left as it was.
        return buildEntries(resourceManager, registries.lookupOrThrow(Registries.ITEM));
    }

    /**
     * The order matters. Datapack entries go in first. Vanilla defaults and tag discovery both
     * skip keys that are already present, so a datapack entry replaces them even when it would
     * score lower. The HashMap makes the list order arbitrary, but roll's result depends only on
     * the weights.
     */
    private static List<LaserDrillOreEntry> buildEntries(ResourceManager resourceManager, HolderLookup.RegistryLookup<Item> items) {
        Map<String, LaserDrillOreEntry> byKey = new HashMap<>();
        loadFromDatapack(resourceManager, items, byKey);
        ensureVanillaDefaults(items, byKey);
        discoverFromTags(items, byKey);
        return List.copyOf(byKey.values());
    }

    /** One entry per material + dimension (e.g. diamond overworld vs nether). */
    private static String registryKey(String material, Set<Identifier> dimensions) {
        // Example: material "diamond" with {minecraft:overworld} gives
        // "diamond@minecraft:overworld".
        Identifier dimension = singleDimension(dimensions);
        return material + "@" + dimension;
    }

    private static Identifier singleDimension(Set<Identifier> dimensions) {
        if (dimensions.size() == 1) {
            return dimensions.iterator().next();
        }
        // With several dimensions, the smallest id as a string is used, so the key does not depend
        // on set iteration order. An empty set keys as overworld.
        return dimensions.stream().min(Comparator.comparing(Identifier::toString)).orElse(Level.OVERWORLD.identifier());
    }

    /**
     * True if the material has an entry in any dimension, judged by the "material@" key prefix.
     */
    private static boolean hasMaterialEntry(Map<String, LaserDrillOreEntry> byKey, String material) {
        String prefix = material + "@";
        return byKey.keySet().stream().anyMatch(key -> key.startsWith(prefix));
    }

    /**
     * Only the server can load, because the client has no server resource manager. If the build
     * yields nothing, the reload is attempted again on every roll.
     */
    private static void ensureLoaded(Level level) {
        if (!ENTRIES.isEmpty() || level.isClientSide()) {
            return;
        }
        MinecraftServer server = level.getServer();
        if (server != null) {
            reloadFrom(server.getResourceManager(), server.registryAccess());
        }
    }

    /**
     * May be empty until the first reloadFrom or server-side roll.
     */
    public static List<LaserDrillOreEntry> entries() {
        return ENTRIES;
    }

    /**
     * Weighted pick of an ore item for the current dyed beam.
     *
     * @return an ore stack, or {@link ItemStack#EMPTY} if no entry matches
     */
    public static ItemStack roll(Level level, BlockPos controllerPos, @Nullable DyeColor focusColor, int beamDepth) {
        ensureLoaded(level);
        if (ENTRIES.isEmpty() || beamDepth <= 0) {
            return ItemStack.EMPTY;
        }

        // Depth checks use the controller block's Y; beamDepth only gates whether a roll happens
        // at all.
        final int miningY = controllerPos.getY();
        final Holder<Biome> biome = level.getBiome(controllerPos);
        int totalWeight = 0;
        List<LaserDrillOreEntry> candidates = new ArrayList<>();
        // Sized for the worst case. Only the first candidates.size() slots are filled, so they
        // line up with candidates by index.
        int[] weights = new int[ENTRIES.size()];

        for (LaserDrillOreEntry entry : ENTRIES) {
            int weight = entry.weightAt(level, miningY, biome, focusColor);
            if (weight <= 0) {
                continue;
            }
            candidates.add(entry);
            weights[candidates.size() - 1] = weight;
            totalWeight += weight;
        }

        if (totalWeight <= 0 || candidates.isEmpty()) {
            return ItemStack.EMPTY;
        }

        // Cumulative pick: weights [20,2,4] give a total of 26; a roll of 21 leaves 1 after the
        // first entry and -1 after the second, so the second is returned. Each entry wins with
        // probability weight/total.
        int roll = level.getRandom().nextInt(totalWeight);
        for (int i = 0; i < candidates.size(); i++) {
            roll -= weights[i];
            if (roll < 0) {
                return new ItemStack(candidates.get(i).item());
            }
        }
        return new ItemStack(candidates.get(candidates.size() - 1).item());
    }

    private static void loadFromDatapack(
            ResourceManager resourceManager,
            HolderLookup.RegistryLookup<Item> items,
            Map<String, LaserDrillOreEntry> byKey
    ) {
        // No file means no datapack entries; defaults and tag discovery still run.
        Optional<Resource> resource = resourceManager.getResource(FILE_ID);
        if (resource.isEmpty()) {
            return;
        }

        // Failures are handled at two levels. A bad element is skipped alone by the inner catch.
        // An I/O error or a non-array root ends reading but keeps whatever was already merged into
        // byKey.
        try (BufferedReader reader = resource.get().openAsReader()) {
            JsonArray root = JsonParser.parseReader(reader).getAsJsonArray();
            for (JsonElement element : root) {
                if (!element.isJsonObject()) {
                    continue;
                }
                try {
                    // Duplicate keys inside the file are resolved by putEntry's score, with a
                    // later entry winning ties.
                    parseEntry(element.getAsJsonObject(), items).ifPresent(entry -> putEntry(byKey, entry));
                } catch (RuntimeException ignored) {
                    // Malformed entry: skip it and keep reading the remaining entries.
                }
            }
        } catch (IOException | RuntimeException ignored) {
            // Malformed datapack JSON: keep what was parsed, defaults and tag discovery fill the rest.
        }
    }

    /**
     * Only "item" is required, and it must resolve to a registered item. Ids without a namespace
     * are read as minecraft ids. Colour falls back from the "color" field to inference from the
     * item id, then to MAGENTA. Material falls back to the item's registry path. Missing or empty
     * rarities become a single wide band of weight 2.
     */
    private static Optional<LaserDrillOreEntry> parseEntry(JsonObject obj, HolderLookup.RegistryLookup<Item> items) {
        if (!obj.has("item")) {
            return Optional.empty();
        }

        String itemRaw = GsonHelper.getAsString(obj, "item");
        Optional<Item> item = resolveItem(itemRaw, items);
        if (item.isEmpty()) {
            return Optional.empty();
        }

        DyeColor color = parseColorField(obj)
                .orElseGet(() -> {
                    // Example: "diamond_ore" is parsed as minecraft:diamond_ore before its colour
                    // is inferred.
                    Identifier inferredId = Identifier.tryParse(itemRaw.contains(":") ? itemRaw : "minecraft:" + itemRaw);
                    if (inferredId != null) {
                        return LaserDrillOreColors.inferFromItemId(inferredId).orElse(DyeColor.MAGENTA);
                    }
                    return DyeColor.MAGENTA;
                });
        String materialKey = obj.has("material")
                ? LaserDrillOreColors.normalizeMaterial(GsonHelper.getAsString(obj, "material"))
                : LaserDrillOreColors.normalizeMaterial(item.get().builtInRegistryHolder().unwrapKey()
                .map(ResourceKey::identifier)
                .map(Identifier::getPath)
                .orElse(itemRaw));

        List<LaserDrillOreRarity> rarities = parseRarities(obj.get("rarity"));
        if (rarities.isEmpty()) {
            rarities = List.of(new LaserDrillOreRarity(
                    DEFAULT_DEPTH_MIN,
                    DEFAULT_DEPTH_MAX,
                    DEFAULT_DISCOVERED_WEIGHT,
                    Set.of(),
                    Set.of()
            ));
        }

        Identifier itemId = Identifier.tryParse(itemRaw.contains(":") ? itemRaw : "minecraft:" + itemRaw);
        Set<Identifier> dimensions = parseDimensionField(obj, itemId != null
                ? itemId
                : item.get().builtInRegistryHolder().unwrapKey().map(ResourceKey::identifier)
                .orElse(Identifier.fromNamespaceAndPath("minecraft", "air")));

        return Optional.of(new LaserDrillOreEntry(
                item.get(),
                color,
                materialKey,
                dimensions,
                List.copyOf(rarities)
        ));
    }

    /**
     * Precedence: a "dimensions" array with at least one valid id, then a single "dimension"
     * string, then inference from the item id. An empty or all-invalid array falls through to the
     * next rule.
     */
    private static Set<Identifier> parseDimensionField(JsonObject obj, Identifier itemId) {
        if (obj.has("dimensions") && obj.get("dimensions").isJsonArray()) {
            Set<Identifier> ids = new HashSet<>();
            for (JsonElement element : obj.getAsJsonArray("dimensions")) {
                if (element.isJsonPrimitive()) {
                    Identifier id = Identifier.tryParse(element.getAsString());
                    if (id != null) {
                        ids.add(id);
                    }
                }
            }
            if (!ids.isEmpty()) {
                return Set.copyOf(ids);
            }
        }
        if (obj.has("dimension")) {
            Identifier id = Identifier.tryParse(GsonHelper.getAsString(obj, "dimension"));
            if (id != null) {
                return Set.of(id);
            }
        }
        return LaserDrillOreDimensions.inferFromItemId(itemId);
    }

    /**
     * A number is read as a lens index; anything else is parsed as a colour name. An unrecognised
     * name yields empty, which lets parseEntry infer the colour instead.
     */
    private static Optional<DyeColor> parseColorField(JsonObject obj) {
        if (!obj.has("color")) {
            return Optional.empty();
        }
        JsonElement colorEl = obj.get("color");
        if (colorEl.isJsonPrimitive() && colorEl.getAsJsonPrimitive().isNumber()) {
            return Optional.of(LaserDrillOreColors.fromLensIndex(colorEl.getAsInt()));
        }
        return LaserDrillOreColors.parseColor(colorEl.getAsString());
    }

    /**
     * Non-object children are skipped. An empty result makes parseEntry substitute its default
     * band.
     */
    private static List<LaserDrillOreRarity> parseRarities(@Nullable JsonElement element) {
        if (element == null || !element.isJsonArray()) {
            return List.of();
        }
        List<LaserDrillOreRarity> out = new ArrayList<>();
        for (JsonElement child : element.getAsJsonArray()) {
            if (!child.isJsonObject()) {
                continue;
            }
            JsonObject rarity = child.getAsJsonObject();
            int depthMin = GsonHelper.getAsInt(rarity, "depth_min", 0);
            int depthMax = GsonHelper.getAsInt(rarity, "depth_max", 255);
            int weight = GsonHelper.getAsInt(rarity, "weight", DEFAULT_DISCOVERED_WEIGHT);
            // Biome filters are comma-separated strings, not JSON arrays.
            Set<Identifier> whitelist = parseBiomeList(GsonHelper.getAsString(rarity, "whitelist", ""));
            Set<Identifier> blacklist = parseBiomeList(GsonHelper.getAsString(rarity, "blacklist", ""));
            out.add(new LaserDrillOreRarity(depthMin, depthMax, weight, whitelist, blacklist));
        }
        return out;
    }

    /**
     * Example: "plains, minecraft:desert," gives {minecraft:plains, minecraft:desert}. Blank parts
     * are dropped and bare names get the minecraft namespace.
     */
    private static Set<Identifier> parseBiomeList(String raw) {
        if (raw == null || raw.isBlank()) {
            return Set.of();
        }
        Set<Identifier> ids = new HashSet<>();
        for (String part : raw.split(",")) {
            String trimmed = part.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            Identifier id = Identifier.tryParse(trimmed.contains(":") ? trimmed : "minecraft:" + trimmed);
            if (id != null) {
                ids.add(id);
            }
        }
        return Set.copyOf(ids);
    }

    /**
     * The built-in registry is tried first, and AIR counts as not found. After that, the supplied
     * lookup is asked for the same id.
     */
    private static Optional<Item> resolveItem(String raw, HolderLookup.RegistryLookup<Item> items) {
        Identifier id = Identifier.tryParse(raw.contains(":") ? raw : "minecraft:" + raw);
        if (id == null) {
            return Optional.empty();
        }

        Optional<Holder.Reference<Item>> builtIn = BuiltInRegistries.ITEM.get(id);
        if (builtIn.isPresent() && builtIn.get().value() != Items.AIR) {
            return Optional.of(builtIn.get().value());
        }

        return items.get(ResourceKey.create(Registries.ITEM, id)).map(Holder::value);
    }

    /**
     * Each default gets a primary band plus a wide weight-2 band, so it can still appear outside
     * its main depths. A material and dimension already defined by the datapack is left untouched.
     */
    private static void ensureVanillaDefaults(HolderLookup.RegistryLookup<Item> items, Map<String, LaserDrillOreEntry> byKey) {
        // Overworld
        addVanillaDefault(items, byKey, "minecraft:coal_ore", DyeColor.BLACK, "coal", LaserDrillOreDimensions.overworldOnly(), 20, 5, 132);
        addVanillaDefault(items, byKey, "minecraft:iron_ore", DyeColor.BROWN, "iron", LaserDrillOreDimensions.overworldOnly(), 20, 5, 68);
        addVanillaDefault(items, byKey, "minecraft:copper_ore", DyeColor.ORANGE, "copper", LaserDrillOreDimensions.overworldOnly(), 10, 35, 65);
        addVanillaDefault(items, byKey, "minecraft:gold_ore", DyeColor.YELLOW, "gold", LaserDrillOreDimensions.overworldOnly(), 6, 5, 32);
        addVanillaDefault(items, byKey, "minecraft:redstone_ore", DyeColor.RED, "redstone", LaserDrillOreDimensions.overworldOnly(), 28, 5, 16);
        addVanillaDefault(items, byKey, "minecraft:lapis_ore", DyeColor.BLUE, "lapis", LaserDrillOreDimensions.overworldOnly(), 14, 13, 34);
        addVanillaDefault(items, byKey, "minecraft:diamond_ore", DyeColor.LIGHT_BLUE, "diamond", LaserDrillOreDimensions.overworldOnly(), 4, 5, 16);
        addVanillaDefault(items, byKey, "minecraft:emerald_ore", DyeColor.LIME, "emerald", LaserDrillOreDimensions.overworldOnly(), 8, 5, 29);

        // Nether
        addVanillaDefault(items, byKey, "minecraft:nether_quartz_ore", DyeColor.WHITE, "quartz", LaserDrillOreDimensions.netherOnly(), 12, 7, 117);
        addVanillaDefault(items, byKey, "minecraft:glowstone", DyeColor.YELLOW, "glowstone", LaserDrillOreDimensions.netherOnly(), 8, 7, 117);
        addVanillaDefault(items, byKey, "minecraft:nether_gold_ore", DyeColor.YELLOW, "nether_gold", LaserDrillOreDimensions.netherOnly(), 8, 7, 117);
        addVanillaDefault(items, byKey, "minecraft:ancient_debris", DyeColor.BLACK, "netherite_scrap", LaserDrillOreDimensions.netherOnly(), 2, 8, 22);
    }

    private static void addVanillaDefault(
            HolderLookup.RegistryLookup<Item> items,
            Map<String, LaserDrillOreEntry> byKey,
            String itemId,
            DyeColor color,
            String material,
            Set<Identifier> dimensions,
            int primaryWeight,
            int depthMin,
            int depthMax
    ) {
        // Presence alone decides here: an existing entry for the key is kept whatever its score.
        if (byKey.containsKey(registryKey(material, dimensions))) {
            return;
        }
        resolveItem(itemId, items).ifPresent(item -> {
            List<LaserDrillOreRarity> rarities = List.of(
                    new LaserDrillOreRarity(depthMin, depthMax, primaryWeight, Set.of(), Set.of()),
                    new LaserDrillOreRarity(DEFAULT_DEPTH_MIN, DEFAULT_DEPTH_MAX, DEFAULT_DISCOVERED_WEIGHT, Set.of(), Set.of())
            );
            putEntry(byKey, new LaserDrillOreEntry(item, color, material, dimensions, rarities));
        });
    }

    /**
     * Chooses which name rules chooseBestItem applies when picking one item from a tag.
     */
    private enum OreVariant {
        OVERWORLD,
        NETHER,
        END
    }

    /**
     * "ores/" runs first, so "raw_ores/" only adds materials that have no entry in any dimension.
     */
    private static void discoverFromTags(HolderLookup.RegistryLookup<Item> items, Map<String, LaserDrillOreEntry> byKey) {
        discoverTagPrefix(items, "ores/", byKey, true);
        discoverTagPrefix(items, "raw_ores/", byKey, false);
    }

    /**
     * @param includeAllDimensions when true, registers overworld, nether and end ore items from each tag.
     *                              When false, only the overworld stone-style pick is added (raw_ores).
     */
    private static void discoverTagPrefix(
            HolderLookup.RegistryLookup<Item> items,
            String prefix,
            Map<String, LaserDrillOreEntry> byKey,
            boolean includeAllDimensions
    ) {
        for (TagKey<Item> tagKey : items.listTagIds().toList()) {
            Identifier tagId = tagKey.location();
            if (!COMMON.equals(tagId.getNamespace()) || !tagId.getPath().startsWith(prefix)) {
                continue;
            }

            // Example: tag c:ores/tin gives material normalizeMaterial("tin"). A blank result,
            // such as the bare prefix, is skipped.
            String material = LaserDrillOreColors.normalizeMaterial(tagId.getPath().substring(prefix.length()));
            if (material.isBlank()) {
                continue;
            }
            if (!includeAllDimensions && hasMaterialEntry(byKey, material)) {
                continue;
            }

            Optional<HolderSet.Named<Item>> setOpt = items.get(tagKey);
            if (setOpt.isEmpty()) {
                continue;
            }

            HolderSet.Named<Item> set = setOpt.get();
            if (includeAllDimensions) {
                discoverDimensionVariant(set, byKey, material, OreVariant.OVERWORLD, LaserDrillOreDimensions.overworldOnly());
                discoverDimensionVariant(set, byKey, material, OreVariant.NETHER, LaserDrillOreDimensions.netherOnly());
                discoverDimensionVariant(set, byKey, material, OreVariant.END, LaserDrillOreDimensions.endOnly());
            } else {
                discoverDimensionVariant(set, byKey, material, OreVariant.OVERWORLD, LaserDrillOreDimensions.overworldOnly());
            }
        }
    }

    private static void discoverDimensionVariant(
            HolderSet.Named<Item> set,
            Map<String, LaserDrillOreEntry> byKey,
            String material,
            OreVariant variant,
            Set<Identifier> dimensions
    ) {
        // Keys filled by the datapack, the vanilla defaults or an earlier tag are not replaced.
        if (byKey.containsKey(registryKey(material, dimensions))) {
            return;
        }

        Item chosen = chooseBestItem(set, variant);
        if (chosen == null || chosen == Items.AIR) {
            return;
        }

        // The picked item's own inferred dimensions must equal the target set. Otherwise no entry
        // is made, so a name-based pick cannot land in the wrong dimension.
        Set<Identifier> itemDimensions = LaserDrillOreDimensions.inferFromItem(chosen);
        if (!itemDimensions.equals(dimensions)) {
            return;
        }

        // Colour comes from the material first, then from the item id, then defaults to MAGENTA.
        DyeColor color = LaserDrillOreColors.fromMaterial(material)
                .or(() -> chosen.builtInRegistryHolder().unwrapKey()
                        .flatMap(key -> LaserDrillOreColors.inferFromItemId(key.identifier())))
                .orElse(DyeColor.MAGENTA);

        LaserDrillOreEntry entry = new LaserDrillOreEntry(
                chosen,
                color,
                material,
                dimensions,
                List.of(new LaserDrillOreRarity(
                        DEFAULT_DEPTH_MIN,
                        DEFAULT_DEPTH_MAX,
                        DEFAULT_DISCOVERED_WEIGHT,
                        Set.of(),
                        Set.of()
                ))
        );
        putEntry(byKey, entry);
    }

    @Nullable
    private static Item chooseBestItem(HolderSet.Named<Item> set, OreVariant variant) {
        List<Item> candidates = new ArrayList<>();
        for (Holder<Item> holder : set) {
            candidates.add(holder.value());
        }
        // Sorting by registry path makes every "first match" below deterministic and alphabetical.
        candidates.sort(Comparator.comparing(LaserDrillOreRegistry::itemPath));

        if (candidates.isEmpty()) {
            return null;
        }

        return switch (variant) {
            case OVERWORLD -> chooseOverworldItem(candidates);
            case NETHER -> chooseNetherItem(candidates);
            case END -> chooseEndItem(candidates);
        };
    }

    /**
     * Three passes from most to least specific: "_stone_ore" names, then "_ore"/"ore_" names, then
     * any overworld-looking item. For example, [deepslate_tin_ore, tin_ore] fails the first pass
     * and picks tin_ore in the second.
     */
    @Nullable
    private static Item chooseOverworldItem(List<Item> candidates) {
        for (Item item : candidates) {
            String path = itemPath(item);
            if (isOverworldStoneOre(path) && path.endsWith("_stone_ore")) {
                return item;
            }
        }
        for (Item item : candidates) {
            String path = itemPath(item);
            if (isOverworldStoneOre(path)
                    && (path.endsWith("_ore") || path.startsWith("ore_"))) {
                return item;
            }
        }
        for (Item item : candidates) {
            if (isOverworldStoneOre(itemPath(item))) {
                return item;
            }
        }
        return null;
    }

    /**
     * Prefers "_nether_ore", then any "_ore" containing "nether", then ancient debris; returns
     * null when none match.
     */
    @Nullable
    private static Item chooseNetherItem(List<Item> candidates) {
        for (Item item : candidates) {
            String path = itemPath(item);
            if (path.endsWith("_nether_ore")) {
                return item;
            }
        }
        for (Item item : candidates) {
            String path = itemPath(item);
            if (path.contains("nether") && path.endsWith("_ore")) {
                return item;
            }
        }
        for (Item item : candidates) {
            if (itemPath(item).contains("ancient_debris")) {
                return item;
            }
        }
        return null;
    }

    /**
     * Prefers "_end_ore", then "end_" names containing "ore"; returns null when none match.
     */
    @Nullable
    private static Item chooseEndItem(List<Item> candidates) {
        for (Item item : candidates) {
            String path = itemPath(item);
            if (path.endsWith("_end_ore")) {
                return item;
            }
        }
        for (Item item : candidates) {
            String path = itemPath(item);
            if (path.startsWith("end_") && path.contains("ore")) {
                return item;
            }
        }
        return null;
    }

    /**
     * Items without a registry key give "", which isOverworldStoneOre rejects and scoreEntry gives
     * no name bonus.
     */
    private static String itemPath(Item item) {
        return item.builtInRegistryHolder().unwrapKey()
                .map(ResourceKey::identifier)
                .map(Identifier::getPath)
                .orElse("");
    }

    /**
     * An item counts as an overworld stone ore when its path is non-blank and does not name
     * deepslate, nether, end or ancient debris.
     */
    private static boolean isOverworldStoneOre(String path) {
        if (path.isBlank()) {
            return false;
        }
        if (path.contains("ancient_debris")) {
            return false;
        }
        if (path.contains("deepslate")) {
            return false;
        }
        if (path.contains("nether") || path.contains("_nether_ore")) {
            return false;
        }
        if (path.contains("_end_ore") || path.startsWith("end_")) {
            return false;
        }
        return true;
    }

    private static void putEntry(Map<String, LaserDrillOreEntry> byKey, LaserDrillOreEntry entry) {
        String key = registryKey(entry.materialKey(), entry.allowedDimensions());
        // On a key collision the higher score stays, and a tie goes to the incoming entry.
        byKey.merge(key, entry, (existing, incoming) -> scoreEntry(incoming) >= scoreEntry(existing) ? incoming : existing);
    }

    /**
     * Weight dominates: each point of the highest band weight is worth 100, against at most 30
     * from the name. Default iron_ore scores 20*100+20+10=2030, while a weight-20
     * deepslate_iron_ore would score 2020.
     */
    private static int scoreEntry(LaserDrillOreEntry entry) {
        int maxWeight = 0;
        for (LaserDrillOreRarity rarity : entry.rarities()) {
            maxWeight = Math.max(maxWeight, rarity.weight());
        }
        String path = entry.item().builtInRegistryHolder().unwrapKey()
                .map(ResourceKey::identifier)
                .map(Identifier::getPath)
                .orElse("");
        int score = maxWeight * 100;
        if (path.endsWith("_ore")) {
            score += 20;
        }
        if (!path.contains("deepslate") && !path.contains("nether")) {
            score += 10;
        }
        return score;
    }

}
