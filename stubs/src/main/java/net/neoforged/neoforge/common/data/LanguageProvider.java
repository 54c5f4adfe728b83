// Stand-in for net.neoforged.neoforge.common.data.LanguageProvider (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.common.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** Collects translations in addTranslations() and writes them to assets/<modid>/lang/<locale>.json. */
public abstract class LanguageProvider implements DataProvider {
    private final Map<String, String> data = new LinkedHashMap<>();
    private final PackOutput output;
    private final String modid;
    private final String locale;

    protected LanguageProvider(PackOutput output, String modid, String locale) {
        this.output = output;
        this.modid = modid;
        this.locale = locale;
    }

    protected abstract void addTranslations();

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        data.clear();
        addTranslations();
        if (data.isEmpty()) {
            return CompletableFuture.completedFuture(null);
        }
        JsonObject json = new JsonObject();
        data.forEach(json::addProperty);
        return DataProvider.saveStable(cache, json, output.getOutputFolder(PackOutput.Target.RESOURCE_PACK)
                .resolve(modid).resolve("lang").resolve(locale + ".json"));
    }

    @Override
    public String getName() {
        return "Languages: " + locale + " for mod: " + modid;
    }

    /** The key is the block's description id, block.<namespace>.<path>. */
    public void add(Block block, String name) {
        // Keys are built from registry names here and for items below, while NeoForge's provider
        // uses getDescriptionId(), so a block or item whose description id differs from its
        // registry name gets a different key there.
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        add("block." + id.getNamespace() + "." + id.getPath(), name);
    }

    /** The key is the item's description id (a block item uses its block's). */
    public void add(Item item, String name) {
        if (item instanceof BlockItem blockItem) {
            add(blockItem.getBlock(), name);
            return;
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        add("item." + id.getNamespace() + "." + id.getPath(), name);
    }

    public void add(String key, String value) {
        if (data.put(key, value) != null) {
            throw new IllegalStateException("Duplicate translation key " + key);
        }
    }
}
