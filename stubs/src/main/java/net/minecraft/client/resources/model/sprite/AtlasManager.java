// Stand-in for net.minecraft.client.resources.model.sprite.AtlasManager (outside code not served here): only what the mod calls.
package net.minecraft.client.resources.model.sprite;

public class AtlasManager {
}
