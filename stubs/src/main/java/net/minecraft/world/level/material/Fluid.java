// Stand-in for net.minecraft.world.level.material.Fluid (outside code not served here): only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;

public abstract class Fluid {
    public abstract Item getBucket();

    public boolean isSame(Fluid other) {
        return other == this;
    }
}
