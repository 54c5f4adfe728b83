// Stand-in for net.neoforged.neoforge.common.NeoForge (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.common;

public class NeoForge {
}
