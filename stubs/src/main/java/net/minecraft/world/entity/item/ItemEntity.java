// Stand-in for net.minecraft.world.entity.item.ItemEntity (outside code not served here): only what the mod calls.
package net.minecraft.world.entity.item;

public class ItemEntity {
}
