// Stand-in for net.minecraft.client.gui.navigation.ScreenPosition (outside code not served here): only what the mod calls.
package net.minecraft.client.gui.navigation;

public record ScreenPosition(int x, int y) {
}
