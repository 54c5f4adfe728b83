// Stand-in for net.minecraft.client.gui.screens.inventory.PageButton (outside code not served here): only what the mod calls.
package net.minecraft.client.gui.screens.inventory;

public class PageButton {
}
