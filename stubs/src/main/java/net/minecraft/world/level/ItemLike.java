// Stand-in for net.minecraft.world.level.ItemLike (outside code not served here): only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
