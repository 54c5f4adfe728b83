// Stand-in for net.minecraft.core.component.DataComponents (outside code not served here): only what the mod calls.
package net.minecraft.core.component;

public class DataComponents {
}
