// Stand-in for net.minecraft.tags.TagKey (outside code not served here): only what the mod calls.
package net.minecraft.tags;

public class TagKey<T> {
}
