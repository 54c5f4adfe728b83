// Stand-in for net.minecraft.client.input.KeyEvent (outside code not served here): only what the mod calls.
package net.minecraft.client.input;

/** A key press: key code (GLFW numbering), scancode and modifier bits. */
public record KeyEvent(int key, int scancode, int modifiers) {
}
