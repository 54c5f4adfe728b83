// Stand-in for net.minecraft.locale.Language: en_us text from every assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ClasspathResources;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class Language {
    private static volatile Language instance;
    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static Language getInstance() {
        Language lang = instance;
        if (lang == null) {
            lang = new Language(load());
            instance = lang;
        }
        return lang;
    }

    private static Map<String, String> load() {
        Map<String, String> out = new HashMap<>();
        for (String name : ((ClasspathResources) ResourceManager.ASSETS).names()) {
            int slash = name.indexOf('/');
            if (slash < 0 || !name.substring(slash + 1).equals("lang/en_us.json")) continue;
            Identifier file = Identifier.fromNamespaceAndPath(name.substring(0, slash), "lang/en_us.json");
            for (Resource resource : ResourceManager.ASSETS.getResourceStack(file)) {
                try (Reader reader = resource.openAsReader()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                        // Values are stored as written; the game's loader also turns %d and %f
                        // style codes into %s, which this stub skips.
                        if (e.getValue().isJsonPrimitive()) out.putIfAbsent(e.getKey(), e.getValue().getAsString());
                    }
                } catch (Exception ignored) {
                    // a broken lang file adds nothing
                }
            }
        }
        return out;
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    public String getOrDefault(String key, String fallback) {
        return entries.getOrDefault(key, fallback);
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }
}
