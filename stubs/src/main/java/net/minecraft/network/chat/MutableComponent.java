// Stand-in for net.minecraft.network.chat.MutableComponent (outside code not served here): only what the mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/**
 * Holds text, arguments, style and siblings. Each resolve call translates through Language, and
 * fill expands only %s, %n$s and %%.
 */
public class MutableComponent implements Component {
    private final String text;
    private final List<Object> args;
    private final boolean translatable;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, List<Object> args, boolean translatable) {
        this.text = text;
        this.args = List.copyOf(args);
        this.translatable = translatable;
    }

    @Override
    public String text() {
        return text;
    }

    @Override
    public List<Object> args() {
        return args;
    }

    @Override
    public boolean isTranslatable() {
        return translatable;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return Collections.unmodifiableList(siblings);
    }

    @Override
    public String resolve() {
        if (!translatable) return text;
        String format = Language.getInstance().getOrDefault(text);
        return args.isEmpty() ? format : fill(format, args);
    }

    /** Fills %s and %n$s with the arguments (components by their text); %% is a percent sign. */
    private static String fill(String format, List<Object> args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%' || i + 1 >= format.length()) {
                out.append(c);
                continue;
            }
            char d = format.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i++;
            } else if (d == 's') {
                out.append(arg(args, next++));
                i++;
            } else {
                int j = i + 1;
                while (j < format.length() && Character.isDigit(format.charAt(j))) j++;
                if (j > i + 1 && j + 1 < format.length() && format.charAt(j) == '$' && format.charAt(j + 1) == 's') {
                    out.append(arg(args, Integer.parseInt(format.substring(i + 1, j)) - 1));
                    i = j + 1;
                } else {
                    out.append(c);
                }
            }
        }
        return out.toString();
    }

    private static String arg(List<Object> args, int index) {
        // An out-of-range index gives an empty string here, and an unknown % sequence is kept as
        // text. The game instead shows the whole translated format unfilled when parsing fails.
        if (index < 0 || index >= args.size()) return "";
        Object a = args.get(index);
        return a instanceof Component c ? c.getString() : String.valueOf(a);
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        Style s = style;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return setStyle(s);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof MutableComponent m && translatable == m.translatable && text.equals(m.text)
                && args.equals(m.args) && style.equals(m.style) && siblings.equals(m.siblings));
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, args, translatable, style, siblings);
    }

    @Override
    public String toString() {
        return getString();
    }
}
