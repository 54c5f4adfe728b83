// Stand-in for net.neoforged.neoforge.common.extensions.IMenuTypeExtension (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.common.extensions;

public interface IMenuTypeExtension<T> {
}
