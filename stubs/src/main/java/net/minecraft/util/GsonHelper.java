// Stand-in for net.minecraft.util.GsonHelper (outside code not served here): typed JSON member access.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.Reader;

public final class GsonHelper {
    private GsonHelper() {
    }

    /** Parses a JSON object (a non-object root is a JsonSyntaxException). */
    public static JsonObject parse(Reader reader) {
        // JsonParser.parseReader reads leniently, while the game's GsonHelper.parse reads strictly
        // by default.
        JsonElement element = JsonParser.parseReader(reader);
        if (!element.isJsonObject()) throw new JsonSyntaxException("Expected a JSON object, was " + element);
        return element.getAsJsonObject();
    }

    public static String getAsString(JsonObject object, String member) {
        JsonElement e = object.get(member);
        if (e == null) throw new JsonSyntaxException("Missing " + member + ", expected to find a string");
        // The error text quotes the element itself, where the game's GsonHelper names its JSON
        // type instead.
        if (!e.isJsonPrimitive()) throw new JsonSyntaxException("Expected " + member + " to be a string, was " + e);
        return e.getAsString();
    }

    public static String getAsString(JsonObject object, String member, String fallback) {
        return object.has(member) ? getAsString(object, member) : fallback;
    }

    public static int getAsInt(JsonObject object, String member, int fallback) {
        if (!object.has(member)) return fallback;
        JsonElement e = object.get(member);
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) {
            throw new JsonSyntaxException("Expected " + member + " to be an int, was " + e);
        }
        return e.getAsInt();
    }

    public static JsonArray getAsJsonArray(JsonObject object, String member) {
        JsonElement e = object.get(member);
        if (e == null) throw new JsonSyntaxException("Missing " + member + ", expected to find a JsonArray");
        if (!e.isJsonArray()) throw new JsonSyntaxException("Expected " + member + " to be a JsonArray, was " + e);
        return e.getAsJsonArray();
    }

    public static JsonArray getAsJsonArray(JsonObject object, String member, JsonArray fallback) {
        return object.has(member) ? getAsJsonArray(object, member) : fallback;
    }
}
