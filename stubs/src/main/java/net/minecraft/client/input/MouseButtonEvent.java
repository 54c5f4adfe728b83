// Stand-in for net.minecraft.client.input.MouseButtonEvent (outside code not served here): only what the mod calls.
package net.minecraft.client.input;

/** A mouse press or release at GUI coordinates; button 0 = left, 1 = right. */
public record MouseButtonEvent(double x, double y, int button) {
}
