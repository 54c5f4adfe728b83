// Stand-in for net.minecraft.client.resources.model.ModelDebugName (outside code not served here): only what the mod calls.
package net.minecraft.client.resources.model;

/** A label for a model in logs and errors. */
public interface ModelDebugName {
    String debugName();
}
