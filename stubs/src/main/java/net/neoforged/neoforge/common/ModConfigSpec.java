// Stand-in for net.neoforged.neoforge.common.ModConfigSpec (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A config layout built with {@link Builder}: values under dotted section paths, each answering its
 * default until a TOML file is loaded. A value that is missing, unreadable or out of range in the file
 * keeps its default.
 */
public class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    /** Resets every value to its default, then reads [section] / key = value lines from the file if it exists. */
    public void load(Path file) throws IOException {
        for (ConfigValue<?> value : values.values()) {
            value.reset();
        }
        if (!Files.isRegularFile(file)) {
            return;
        }
        String section = "";
        for (String rawLine : Files.readAllLines(file)) {
            String line = stripComment(rawLine).trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                section = unquote(line.substring(1, line.length() - 1).trim());
                continue;
            }
            int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = unquote(line.substring(0, eq).trim());
            String path = section.isEmpty() ? key : section + "." + key;
            ConfigValue<?> value = values.get(path);
            if (value != null) {
                value.readText(line.substring(eq + 1).trim());
            }
        }
    }

    private static String stripComment(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == '#' && !quoted) {
                return line.substring(0, i);
            }
        }
        return line;
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        public Builder push(String path) {
            currentPath.add(path);
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        /** Comments only go into a written config file; nothing writes one here. */
        public Builder comment(String... comment) {
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(fullPath(path), defaultValue, v -> v != null && defaultValue.getClass().isInstance(v)));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, min, max));
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Missing pop() for " + currentPath);
            }
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }

        private String fullPath(String path) {
            return currentPath.isEmpty() ? path : String.join(".", currentPath) + "." + path;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            if (values.containsKey(value.getPath())) {
                throw new IllegalArgumentException("Config value defined twice: " + value.getPath());
            }
            values.put(value.getPath(), value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private T value;

        ConfigValue(String path, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        public T get() {
            // Before load runs this answers the default, unlike NeoForge, whose config values
            // throw IllegalStateException when read before their config is loaded.
            return value;
        }

        public String getPath() {
            return path;
        }

        /** Sets the value; an invalid one falls back to the default. */
        @SuppressWarnings("unchecked")
        public void set(T newValue) {
            value = validator.test(newValue) ? newValue : defaultValue;
        }

        void reset() {
            value = defaultValue;
        }

        @SuppressWarnings("unchecked")
        void readText(String text) {
            Object parsed = parse(text);
            value = parsed != null && validator.test(parsed) ? (T) parsed : defaultValue;
        }

        Object parse(String text) {
            // Only basic TOML is read here, unlike the TOML parser NeoForge uses: escapes in a
            // double-quoted string stay undecoded, a single-quoted literal string keeps its
            // quotes, and an array or inline table comes back as raw text, which the validator
            // accepts only when the default is a String.
            if (text.startsWith("\"") && text.endsWith("\"") && text.length() >= 2) {
                return text.substring(1, text.length() - 1);
            }
            if (text.equals("true") || text.equals("false")) {
                return Boolean.parseBoolean(text);
            }
            try {
                long l = Long.parseLong(text.replace("_", ""));
                if (defaultValue instanceof Integer) {
                    return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (Object) (int) l : null;
                }
                return defaultValue instanceof Double ? (Object) (double) l : l;
            } catch (NumberFormatException ignored) {
            }
            try {
                return Double.parseDouble(text.replace("_", ""));
            } catch (NumberFormatException ignored) {
                return text;
            }
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, v -> v instanceof Integer i && i >= min && i <= max);
        }
    }
}
