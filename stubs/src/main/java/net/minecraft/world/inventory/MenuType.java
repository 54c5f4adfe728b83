// Stand-in for net.minecraft.world.inventory.MenuType (outside code not served here): only what the mod calls.
package net.minecraft.world.inventory;

public class MenuType<T> {
}
