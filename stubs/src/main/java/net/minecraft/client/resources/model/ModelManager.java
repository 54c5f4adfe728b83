// Stand-in for net.minecraft.client.resources.model.ModelManager (outside code not served here): only what the mod calls.
package net.minecraft.client.resources.model;

public class ModelManager {
}
