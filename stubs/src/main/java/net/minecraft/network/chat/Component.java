// Stand-in for net.minecraft.network.chat.Component (outside code not served here): only what the mod calls.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    /** Literal text, or the translation key. */
    String text();

    /** Arguments of a translatable component (empty for literal text). */
    List<Object> args();

    boolean isTranslatable();

    Style getStyle();

    List<Component> getSiblings();

    /** This component's own text: literal, or the en_us translation with its arguments filled in. */
    String resolve();

    @Override
    default String getString() {
        StringBuilder out = new StringBuilder(resolve());
        for (Component sibling : getSiblings()) out.append(sibling.getString());
        return out.toString();
    }

    default MutableComponent copy() {
        MutableComponent out = plainCopy().setStyle(getStyle());
        for (Component sibling : getSiblings()) out.append(sibling.copy());
        return out;
    }

    default MutableComponent plainCopy() {
        return new MutableComponent(text(), args(), isTranslatable());
    }

    default FormattedCharSequence getVisualOrderText() {
        String text = getString();
        return () -> text;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, List.of(), false);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, List.of(args), true);
    }
}
