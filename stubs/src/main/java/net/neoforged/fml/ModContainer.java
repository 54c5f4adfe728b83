// Stand-in for net.neoforged.fml.ModContainer (outside code not served here): only what the mod calls.
package net.neoforged.fml;

public class ModContainer {
}
