/*
 * Turns a crusher input stack into its output by first classifying the item by its common (`c`)
 * tags into an ore, ingot or raw kind plus a material name. Ores are checked in order against a
 * fixed vanilla drop table and then a vanilla dust table; every other case looks up
 * `c:dusts/<material>` tags. All registry lookups go through the given level's registry access, so
 * a null level or an empty input yields no result. The outcome also records whether a one-item
 * secondary output may be rolled, which is true only for ore inputs resolved through the dust
 * tags.
 */
package BraneFen.recipe;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves crusher outputs: vanilla ore drops and vanilla dust items for ores where vanilla provides them,
 * otherwise the first item of the matching common {@code c:dusts/*} tag.
 */
public final class FtbOreDustCrushing {
    
    private static final String COMMON = "c";
    private static final String ORES_PREFIX = "ores/";
    private static final String INGOTS_PREFIX = "ingots/";
    private static final String RAW_MATERIALS_PREFIX = "raw_materials/";
    private static final String RAW_ORES_PREFIX = "raw_ores/";
    private static final int VANILLA_DUST_OUTPUT_COUNT = 4;
    private static final int ORE_DUST_OUTPUT_COUNT = 2;
    private static final int REFINED_DUST_OUTPUT_COUNT = 1;

    private FtbOreDustCrushing() {}

    /**
     * Single-resolution crush output. {@code secondaryEligible} is true only when a secondary
     * output may be rolled besides the main one (ore dust from common tags). Vanilla ore drops
     * and vanilla dust outputs are {@code false}.
     */
    public record CrushOutcome(ItemStack main, boolean secondaryEligible) {
        /** Secondary output derived from {@link #main}: a single-unit copy of the same item. */
        public Optional<ItemStack> secondaryUnit() {
            return secondaryEligible ? Optional.of(main.copyWithCount(1)) : Optional.empty();
        }
    }

    /**
     * Same resolution as `crushOutcome`, but drops the secondary-eligibility flag.
     */
    public static Optional<ItemStack> result(@Nullable Level level, ItemStack input) {
        return crushOutcome(level, input).map(CrushOutcome::main);
    }

    /**
     * Resolves the main crush output plus secondary eligibility in a single pass. Callers that
     * only need the main item should stick with {@link #result(Level, ItemStack)}.
     */
    public static Optional<CrushOutcome> crushOutcome(@Nullable Level level, ItemStack input) {
        if (input.isEmpty() || level == null) {
            return Optional.empty();
        }
        Optional<SourceMaterial> sourceOpt = sourceMaterial(level, input);
        if (sourceOpt.isEmpty()) {
            return Optional.empty();
        }
        SourceMaterial source = sourceOpt.get();

        //#region Vanilla ore drops (take precedence for diamond, emerald and coal ores)
        if (source.kind() == InputKind.ORE) {
            // Ores with a vanilla drop return it directly, for example diamond ore gives 2
            // diamonds and coal ore gives 4 coal, with no secondary output.
            Optional<ItemStack> vanillaGems = vanillaOreCrushOutput(level, source.material());
            if (vanillaGems.isPresent()) {
                return Optional.of(new CrushOutcome(vanillaGems.get(), false));
            }
        }
        //#endregion

        //#region Vanilla dust items for redstone, lapis and glowstone ores
        Optional<ItemStack> vanillaDust = vanillaDustForMaterial(level, source.material());
        if (source.kind() == InputKind.ORE && vanillaDust.isPresent()) {
            return Optional.of(new CrushOutcome(vanillaDust.get(), false));
        }

        //#endregion

        //#region Dusts resolved through the common tags
        int outputCount = source.kind() == InputKind.ORE ? ORE_DUST_OUTPUT_COUNT : REFINED_DUST_OUTPUT_COUNT;
        // Because `outputCount` is 2 exactly when the kind is ORE, this is true for every ore
        // reaching this point and false otherwise.
        boolean secondaryEligible = source.kind() == InputKind.ORE && outputCount == ORE_DUST_OUTPUT_COUNT;
        return dustFromCommonTag(level.registryAccess(), source.material(), outputCount)
                .map(stack -> new CrushOutcome(stack, secondaryEligible));
        //#endregion
    }

    private static Optional<ItemStack> vanillaOreCrushOutput(Level level, String material) {
        return switch (material) {
            case "diamond" -> itemStack(level, Identifier.fromNamespaceAndPath("minecraft", "diamond"), ORE_DUST_OUTPUT_COUNT);
            case "emerald" -> itemStack(level, Identifier.fromNamespaceAndPath("minecraft", "emerald"), ORE_DUST_OUTPUT_COUNT);
            case "coal" -> itemStack(level, Identifier.fromNamespaceAndPath("minecraft", "coal"), VANILLA_DUST_OUTPUT_COUNT);
            default -> Optional.empty();
        };
    }

    /**
     * Returns empty rather than throwing when the item id is not registered.
     */
    private static Optional<ItemStack> itemStack(Level level, Identifier itemId, int count) {
        return level.registryAccess().lookupOrThrow(Registries.ITEM)
                .get(ResourceKey.create(Registries.ITEM, itemId))
                .map(h -> new ItemStack(h, count));
    }

    private static Optional<ItemStack> dustFromCommonTag(HolderLookup.Provider registries, String material, int count) {
        // Insertion order puts the dust-base name first, and the set collapses the duplicate when
        // no renaming applies. For example, "lapis" tries `c:dusts/lapis_lazuli` and then
        // `c:dusts/lapis`, while "iron" tries only `c:dusts/iron`.
        Set<String> paths = new LinkedHashSet<>();
        paths.add(oreToDustBase(material));
        paths.add(material);
        HolderLookup.RegistryLookup<Item> lookup = registries.lookupOrThrow(Registries.ITEM);
        for (String path : paths) {
            TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(COMMON, "dusts/" + path));
            Optional<HolderSet.Named<Item>> setOpt = lookup.get(tag);
            // A tag that is not present in the registry is skipped so the next candidate path can
            // be tried.
            if (setOpt.isEmpty()) {
                continue;
            }
            Optional<ItemStack> stack = setOpt.get().stream()
                    .findFirst()
                    .map(h -> new ItemStack(h, count));
            // An empty tag, or a first member that forms an empty stack, also moves on to the next
            // path.
            if (stack.isPresent() && !stack.get().isEmpty()) {
                return stack;
            }
        }
        return Optional.empty();
    }

    private static Optional<SourceMaterial> sourceMaterial(Level level, ItemStack input) {
        // The input's key comes from the built-in item registry, but the holder is taken from the
        // level's registry, because the tags are read from that holder.
        Registry<Item> lookup = level.registryAccess().lookupOrThrow(Registries.ITEM);

        Optional<ResourceKey<Item>> keyOpt = BuiltInRegistries.ITEM.getResourceKey(input.getItem());

        if (keyOpt.isEmpty()) {
            return Optional.empty();
        }
        Optional<Holder.Reference<Item>> holderOpt = lookup.get(keyOpt.get());

        if (holderOpt.isEmpty())
            return Optional.empty();
        // Classify the input by its common ore, ingot or raw-material tags, in that order.
        List<String> oreMaterials = holderOpt.get().tags()
                .map(TagKey::location)
                .filter(loc -> COMMON.equals(loc.getNamespace()) && loc.getPath().startsWith(ORES_PREFIX))
                .map(loc -> loc.getPath().substring(ORES_PREFIX.length()))
                .sorted()
                .toList();
        if (!oreMaterials.isEmpty()) {
            return Optional.of(new SourceMaterial(InputKind.ORE, oreMaterials.getFirst()));
        }

        List<String> ingotMaterials = holderOpt.get().tags()
                .map(TagKey::location)
                .filter(loc -> COMMON.equals(loc.getNamespace()) && loc.getPath().startsWith(INGOTS_PREFIX))
                .map(loc -> loc.getPath().substring(INGOTS_PREFIX.length()))
                .sorted()
                .toList();
        if (!ingotMaterials.isEmpty()) {
            return Optional.of(new SourceMaterial(InputKind.INGOT, ingotMaterials.getFirst()));
        }

        // Both raw prefixes are accepted and stripped, so `c:raw_materials/tin` and
        // `c:raw_ores/tin` both give the material "tin".
        List<String> rawMaterials = holderOpt.get().tags()
                .map(TagKey::location)
                .filter(loc -> COMMON.equals(loc.getNamespace())
                        && (loc.getPath().startsWith(RAW_MATERIALS_PREFIX) || loc.getPath().startsWith(RAW_ORES_PREFIX)))
                .map(loc -> loc.getPath().startsWith(RAW_MATERIALS_PREFIX)
                        ? loc.getPath().substring(RAW_MATERIALS_PREFIX.length())
                        : loc.getPath().substring(RAW_ORES_PREFIX.length()))
                .sorted()
                .toList();
        if (!rawMaterials.isEmpty()) {
            return Optional.of(new SourceMaterial(InputKind.RAW, rawMaterials.getFirst()));
        }

        return Optional.empty();
    }

    private static Optional<ItemStack> vanillaDustForMaterial(Level level, String material) {
        // Only these three materials have a vanilla dust-like item, and each is given as 4 units.
        String vanillaItemPath = switch (material) {
            case "redstone" -> "redstone";
            case "lapis" -> "lapis_lazuli";
            case "glowstone" -> "glowstone_dust";
            default -> null;
        };
        if (vanillaItemPath == null) {
            return Optional.empty();
        }

        return itemStack(level, Identifier.fromNamespaceAndPath("minecraft", vanillaItemPath), VANILLA_DUST_OUTPUT_COUNT);
    }

    private enum InputKind {
        ORE, INGOT, RAW
    }

    private record SourceMaterial(InputKind kind, String material) {}

    /**
     * Renames the few ore tag suffixes whose dust tag uses a different name; every other suffix
     * passes through unchanged.
     */
    private static String oreToDustBase(String oreTagSuffix) {
        return switch (oreTagSuffix) {
            case "lapis" -> "lapis_lazuli";
            case "netherite_scrap" -> "netherite";
            default -> oreTagSuffix;
        };
    }
}
