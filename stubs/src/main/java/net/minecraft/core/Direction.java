// Stand-in for net.minecraft.core.Direction (outside code not served here): only what the mod calls.
package net.minecraft.core;

public enum Direction {
}
