/*
 * Guesses a dye colour from an ore or material name so the laser drill can target ores by colour.
 * Names are first stripped of ore, raw, deepslate, nether and block affixes and looked up in a
 * fixed table. On a miss, a substring match against the table keys is tried. parseColor turns user
 * text, either a number or a colour name, into a colour, and fromLensIndex clamps a lens index to
 * a valid colour id. The only shared state is the immutable table.
 */
package BraneFen.machine;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;

/**
 * Heuristic mineral colours for flexible ore targeting.
 */
public final class LaserDrillOreColors {
    public static final int FOCUS_LENS_WEIGHT_BONUS = 5;

    /**
     * Keys are lower-case, already-normalised names, because lookups use normalizeMaterial output.
     * Map.ofEntries rejects duplicate keys at class load and has no fixed iteration order. So when
     * a name contains several keys, the substring fallbacks may pick any of them:
     * certus_quartz_dust contains certus_quartz, certus and quartz, and can come out LIGHT_GRAY or
     * WHITE.
     */
    private static final java.util.Map<String, DyeColor> BY_MATERIAL =
            java.util.Map.<String, DyeColor>ofEntries(
                    java.util.Map.entry("coal", DyeColor.BLACK),
                    java.util.Map.entry("charcoal", DyeColor.BLACK),
                    java.util.Map.entry("graphite", DyeColor.BLACK),
                    java.util.Map.entry("tungsten", DyeColor.BLACK),
                    java.util.Map.entry("iron", DyeColor.BROWN),
                    java.util.Map.entry("nickel", DyeColor.BROWN),
                    java.util.Map.entry("aluminum", DyeColor.BROWN),
                    java.util.Map.entry("aluminium", DyeColor.BROWN),
                    java.util.Map.entry("bauxite", DyeColor.BROWN),
                    java.util.Map.entry("pyrite", DyeColor.BROWN),
                    java.util.Map.entry("copper", DyeColor.ORANGE),
                    java.util.Map.entry("bronze", DyeColor.ORANGE),
                    java.util.Map.entry("diamond", DyeColor.LIGHT_BLUE),
                    java.util.Map.entry("platinum", DyeColor.LIGHT_BLUE),
                    java.util.Map.entry("cobalt", DyeColor.LIGHT_BLUE),
                    java.util.Map.entry("gold", DyeColor.YELLOW),
                    java.util.Map.entry("sulfur", DyeColor.YELLOW),
                    java.util.Map.entry("sulphur", DyeColor.YELLOW),
                    java.util.Map.entry("glowstone", DyeColor.YELLOW),
                    java.util.Map.entry("yellorium", DyeColor.YELLOW),
                    java.util.Map.entry("ardite", DyeColor.YELLOW),
                    java.util.Map.entry("uranium", DyeColor.LIME),
                    java.util.Map.entry("emerald", DyeColor.LIME),
                    java.util.Map.entry("ruby", DyeColor.RED),
                    java.util.Map.entry("redstone", DyeColor.RED),
                    java.util.Map.entry("cinnabar", DyeColor.RED),
                    java.util.Map.entry("tetrahedrite", DyeColor.RED),
                    java.util.Map.entry("silver", DyeColor.GRAY),
                    java.util.Map.entry("tin", DyeColor.LIGHT_GRAY),
                    java.util.Map.entry("certus_quartz", DyeColor.LIGHT_GRAY),
                    java.util.Map.entry("certus", DyeColor.LIGHT_GRAY),
                    java.util.Map.entry("quartz", DyeColor.WHITE),
                    java.util.Map.entry("iridium", DyeColor.WHITE),
                    java.util.Map.entry("sheldonite", DyeColor.WHITE),
                    java.util.Map.entry("tritanium", DyeColor.CYAN),
                    java.util.Map.entry("lead", DyeColor.PURPLE),
                    java.util.Map.entry("galena", DyeColor.PURPLE),
                    java.util.Map.entry("draconium", DyeColor.PURPLE),
                    java.util.Map.entry("lapis", DyeColor.BLUE),
                    java.util.Map.entry("sapphire", DyeColor.BLUE),
                    java.util.Map.entry("sodalite", DyeColor.BLUE),
                    java.util.Map.entry("peridot", DyeColor.GREEN),
                    java.util.Map.entry("osmium", DyeColor.CYAN),
                    java.util.Map.entry("zinc", DyeColor.LIGHT_GRAY),
                    java.util.Map.entry("steel", DyeColor.GRAY),
                    java.util.Map.entry("electrum", DyeColor.YELLOW),
                    java.util.Map.entry("invar", DyeColor.LIGHT_GRAY),
                    java.util.Map.entry("constantan", DyeColor.ORANGE),
                    java.util.Map.entry("brass", DyeColor.YELLOW),
                    java.util.Map.entry("titanium", DyeColor.CYAN),
                    java.util.Map.entry("mithril", DyeColor.LIGHT_BLUE),
                    java.util.Map.entry("adamantium", DyeColor.PURPLE),
                    java.util.Map.entry("antimony", DyeColor.GRAY),
                    java.util.Map.entry("bismuth", DyeColor.PINK),
                    java.util.Map.entry("fluorite", DyeColor.GREEN),
                    java.util.Map.entry("salt", DyeColor.WHITE),
                    java.util.Map.entry("niter", DyeColor.WHITE),
                    java.util.Map.entry("apatite", DyeColor.GREEN),
                    java.util.Map.entry("amber", DyeColor.ORANGE),
                    java.util.Map.entry("amethyst", DyeColor.PURPLE),
                    java.util.Map.entry("netherite_scrap", DyeColor.BLACK));

    /**
     * Null or blank input returns empty before normalizeMaterial, which would throw on null. An
     * exact table hit wins. Otherwise the first entry where either string contains the other is
     * used, so rose_gold matches gold (YELLOW) and a fragment like cop matches copper (ORANGE).
     */
    public static Optional<DyeColor> fromMaterial(String material) {
        if (material == null || material.isBlank()) {
            return Optional.empty();
        }
        String key = normalizeMaterial(material);
        DyeColor direct = BY_MATERIAL.get(key);
        if (direct != null) {
            return Optional.of(direct);
        }
        for (var entry : BY_MATERIAL.entrySet()) {
            if (key.contains(entry.getKey()) || entry.getKey().contains(key)) {
                return Optional.of(entry.getValue());
            }
        }
        return Optional.empty();
    }

    /**
     * Clamps the index to 0..values().length-1 before calling DyeColor.byId, so an out-of-range
     * lens index maps to the first or last colour instead of failing: -3 gives id 0 and 99 gives
     * id 15.
     */
    public static DyeColor fromLensIndex(int index) {
        return DyeColor.byId(Math.max(0, Math.min(DyeColor.values().length - 1, index)));
    }

    /**
     * Input is trimmed, then parsed as an integer first. Any number is accepted and clamped by
     * fromLensIndex, so "42" returns the id-15 colour rather than empty. Other text is matched
     * case-insensitively against each colour's serialized name, so " Light_Blue " gives
     * LIGHT_BLUE; anything else returns empty.
     */
    public static Optional<DyeColor> parseColor(String raw) {
        if (raw == null || raw.isBlank()) {
            return Optional.empty();
        }
        String trimmed = raw.trim();
        try {
            return Optional.of(fromLensIndex(Integer.parseInt(trimmed)));
        } catch (NumberFormatException ignored) {
        }
        for (DyeColor color : DyeColor.values()) {
            if (color.getSerializedName().equalsIgnoreCase(trimmed)) {
                return Optional.of(color);
            }
        }
        return Optional.empty();
    }

    /**
     * Uses only the lower-cased registry path and ignores the namespace. The stripped material is
     * tried first through fromMaterial, including its substring fallback. If that misses, the
     * whole unstripped path is scanned for any table key.
     */
    public static Optional<DyeColor> inferFromItemId(Identifier itemId) {
        String path = itemId.getPath().toLowerCase(java.util.Locale.ROOT);
        String material = extractMaterialFromPath(path);
        Optional<DyeColor> fromMaterial = fromMaterial(material);
        if (fromMaterial.isPresent()) {
            return fromMaterial;
        }
        for (var entry : BY_MATERIAL.entrySet()) {
            if (path.contains(entry.getKey())) {
                return Optional.of(entry.getValue());
            }
        }
        return Optional.empty();
    }

    /**
     * Strips at most one of ore_ or raw_, then _ore, deepslate_, nether_ and _block in that order,
     * and maps ancient_debris to netherite_scrap. For example, Deepslate_Gold_Ore becomes
     * deepslate_gold_ore, then deepslate_gold, then gold, and raw_iron_block becomes iron_block,
     * then iron. Null input throws.
     */
    public static String normalizeMaterial(String material) {
        String key = material.toLowerCase(java.util.Locale.ROOT).trim();
        if (key.startsWith("ore_")) {
            key = key.substring(4);
        } else if (key.startsWith("raw_")) {
            key = key.substring(4);
        }
        if (key.endsWith("_ore")) {
            key = key.substring(0, key.length() - 4);
        }
        if (key.startsWith("deepslate_")) {
            key = key.substring("deepslate_".length());
        }
        if (key.startsWith("nether_")) {
            key = key.substring("nether_".length());
        }
        if (key.endsWith("_block")) {
            key = key.substring(0, key.length() - 6);
        }
        if (key.equals("ancient_debris")) {
            return "netherite_scrap";
        }
        return key;
    }

    private static String extractMaterialFromPath(String path) {
        String cleaned = path;
        // Each prefix is checked once, in this fixed order. So nether_quartz_ore loses nether_,
        // then _ore, and reaches normalizeMaterial as quartz, which then repeats its own
        // stripping.
        for (String prefix : new String[]{"deepslate_", "nether_", "raw_", "ore_"}) {
            if (cleaned.startsWith(prefix)) {
                cleaned = cleaned.substring(prefix.length());
            }
        }
        if (cleaned.endsWith("_ore")) {
            cleaned = cleaned.substring(0, cleaned.length() - 4);
        }
        return normalizeMaterial(cleaned);
    }
}
