// Stand-in for net.minecraft.world.item.crafting.display.SlotDisplayContext (outside code not served here): only what the mod calls.
package net.minecraft.world.item.crafting.display;

public class SlotDisplayContext {
}
