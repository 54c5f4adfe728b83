// Stand-in for net.minecraft.tags.BlockTags (outside code not served here): only what the mod calls.
package net.minecraft.tags;

public class BlockTags {
}
