// Stand-in for net.minecraft.world.item.DyeColor (outside code not served here): only what the mod calls.
package net.minecraft.world.item;

public enum DyeColor {
}
