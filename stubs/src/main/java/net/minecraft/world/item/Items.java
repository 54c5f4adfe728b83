// Stand-in for net.minecraft.world.item.Items (outside code not served here): only what the mod calls.
package net.minecraft.world.item;

public class Items {
}
