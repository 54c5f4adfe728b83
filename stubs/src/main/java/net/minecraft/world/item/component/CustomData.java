// Stand-in for net.minecraft.world.item.component.CustomData (outside code not served here): only what the mod calls.
package net.minecraft.world.item.component;

public class CustomData {
}
