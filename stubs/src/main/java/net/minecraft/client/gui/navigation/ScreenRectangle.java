// Stand-in for net.minecraft.client.gui.navigation.ScreenRectangle (outside code not served here): only what the mod calls.
package net.minecraft.client.gui.navigation;

public class ScreenRectangle {
}
