// Stand-in for net.minecraft.network.chat.FormattedText (outside code not served here): only what the mod calls.
package net.minecraft.network.chat;

public interface FormattedText {
    FormattedText EMPTY = () -> "";

    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }
}
