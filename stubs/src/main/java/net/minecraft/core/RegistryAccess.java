// Stand-in for net.minecraft.core.RegistryAccess (outside code not served here): only what the mod calls.
package net.minecraft.core;

public interface RegistryAccess {
}
