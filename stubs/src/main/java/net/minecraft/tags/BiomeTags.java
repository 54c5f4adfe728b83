// Stand-in for net.minecraft.tags.BiomeTags (outside code not served here): only what the mod calls.
package net.minecraft.tags;

public class BiomeTags {
}
