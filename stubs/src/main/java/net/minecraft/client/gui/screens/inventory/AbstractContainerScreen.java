// Stand-in for net.minecraft.client.gui.screens.inventory.AbstractContainerScreen (outside code not served here): only what the mod calls.
package net.minecraft.client.gui.screens.inventory;

public abstract class AbstractContainerScreen {
}
