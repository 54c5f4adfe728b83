// Stand-in for net.neoforged.neoforge.registries.DeferredBlock (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.registries;

public class DeferredBlock<T> {
}
