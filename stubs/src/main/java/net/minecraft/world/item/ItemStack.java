// Stand-in for net.minecraft.world.item.ItemStack (outside code not served here): only what the mod calls.
package net.minecraft.world.item;

public class ItemStack {
}
