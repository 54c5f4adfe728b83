// Stand-in for net.minecraft.client.input.CharacterEvent (outside code not served here): only what the mod calls.
package net.minecraft.client.input;

/** A typed character: its Unicode code point and the modifier bits held. */
public record CharacterEvent(int codepoint, int modifiers) {
}
