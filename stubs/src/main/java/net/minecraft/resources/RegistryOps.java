// Stand-in for net.minecraft.resources.RegistryOps (outside code not served here): only what the mod calls.
package net.minecraft.resources;

public class RegistryOps<T> {
}
