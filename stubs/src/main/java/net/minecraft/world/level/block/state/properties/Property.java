// Stand-in for net.minecraft.world.level.block.state.properties.Property (outside code not served here): only what the mod calls.
package net.minecraft.world.level.block.state.properties;

public abstract class Property<T> {
}
