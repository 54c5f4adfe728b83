// Stand-in for net.minecraft.world.inventory.ContainerData (outside code not served here): only what the mod calls.
package net.minecraft.world.inventory;

/** A few ints a menu syncs to its client copy (progress bars, energy...). */
public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
