// Stand-in for net.minecraft.client.gui.screens.Screen (outside code not served here): only what the mod calls.
package net.minecraft.client.gui.screens;

public abstract class Screen {
}
