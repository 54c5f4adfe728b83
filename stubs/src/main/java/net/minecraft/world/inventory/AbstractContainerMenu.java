// Stand-in for net.minecraft.world.inventory.AbstractContainerMenu (outside code not served here): only what the mod calls.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
