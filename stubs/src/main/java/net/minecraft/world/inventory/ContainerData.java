// Stand-in for net.minecraft.world.inventory.ContainerData (outside code not served here): only what the mod calls.
package net.minecraft.world.inventory;

public interface ContainerData {
}
