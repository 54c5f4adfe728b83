// Stand-in for net.minecraft.util.FormattedCharSequence (outside code not served here): only what the mod calls.
package net.minecraft.util;

/** A line of text ready to draw (here: its plain characters). */
@FunctionalInterface
public interface FormattedCharSequence {
    String getString();
}
