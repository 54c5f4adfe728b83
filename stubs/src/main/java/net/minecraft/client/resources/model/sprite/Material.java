// Stand-in for net.minecraft.client.resources.model.sprite.Material (outside code not served here): only what the mod calls.
package net.minecraft.client.resources.model.sprite;

public class Material {
}
