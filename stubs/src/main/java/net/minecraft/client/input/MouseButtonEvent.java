// Stand-in for net.minecraft.client.input.MouseButtonEvent (outside code not served here): only what the mod calls.
package net.minecraft.client.input;

public class MouseButtonEvent {
}
