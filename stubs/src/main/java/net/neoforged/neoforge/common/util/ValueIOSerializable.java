// Stand-in for net.neoforged.neoforge.common.util.ValueIOSerializable (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.common.util;

public interface ValueIOSerializable {
}
