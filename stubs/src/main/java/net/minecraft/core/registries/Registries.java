// Stand-in for net.minecraft.core.registries.Registries (outside code not served here): only what the mod calls.
package net.minecraft.core.registries;

public class Registries {
}
