// Stand-in for net.minecraft.client.gui.components.Tooltip (outside code not served here): only what the mod calls.
package net.minecraft.client.gui.components;

public class Tooltip {
}
