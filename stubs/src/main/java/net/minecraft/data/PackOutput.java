// Stand-in for net.minecraft.data.PackOutput (outside code not served here): only what the mod calls.
package net.minecraft.data;

public class PackOutput {
}
