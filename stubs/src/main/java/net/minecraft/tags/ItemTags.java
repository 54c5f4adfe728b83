// Stand-in for net.minecraft.tags.ItemTags (outside code not served here): only what the mod calls.
package net.minecraft.tags;

public class ItemTags {
}
