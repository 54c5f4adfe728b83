// Stand-in for net.minecraft.core.registries.BuiltInRegistries (outside code not served here): only what the mod calls.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    private static final Map<Identifier, Registry<?>> BY_KEY = new ConcurrentHashMap<>();
    public static final Registry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("root")));

    public static final Registry<Block> BLOCK = create(Registries.BLOCK, "air");
    public static final Registry<Item> ITEM = create(Registries.ITEM, "air");
    public static final Registry<Fluid> FLUID = create(Registries.FLUID, "empty");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = registry(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = registry(Registries.MENU);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = registry(Registries.RECIPE_TYPE);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = registry(Registries.RECIPE_SERIALIZER);
    public static final Registry<EntityType<?>> ENTITY_TYPE = registry(Registries.ENTITY_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = registry(Registries.SOUND_EVENT);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = registry(Registries.CREATIVE_MODE_TAB);
    /**
     * Feature objects sit here under the worldgen/configured_feature key, unlike the game, where
     * this field holds feature types under worldgen/feature and configured features come from data
     * packs rather than a built-in registry.
     */
    public static final Registry<Feature> FEATURE = registry(Registries.FEATURE);
    public static final Registry<MapCodec<? extends Feature>> FEATURE_TYPE = registry(Registries.FEATURE_TYPE);

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> create(ResourceKey<? extends Registry<T>> key, String defaultPath) {
        MappedRegistry<T> registry = new MappedRegistry<>(key, Identifier.withDefaultNamespace(defaultPath));
        add(key, registry);
        return registry;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void add(ResourceKey<? extends Registry<?>> key, Registry<?> registry) {
        BY_KEY.put(key.identifier(), registry);
        ((Registry) REGISTRY).register(key, registry);
    }

    /** Stand-in helper: the registry for any key (vanilla, NeoForge's or a mod's), created on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        Registry<?> existing = BY_KEY.get(key.identifier());
        if (existing != null) return (Registry<T>) existing;
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        add(key, registry);
        return registry;
    }
}
