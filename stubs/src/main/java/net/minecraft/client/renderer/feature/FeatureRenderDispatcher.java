// Stand-in for net.minecraft.client.renderer.feature.FeatureRenderDispatcher (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.feature;

import net.minecraft.client.renderer.SubmitNodeStorage;

/** Owns the submit storage that renderers submit into; renders nothing from it. */
public class FeatureRenderDispatcher {
    private final SubmitNodeStorage submitNodeStorage = new SubmitNodeStorage();

    public SubmitNodeStorage getSubmitNodeStorage() {
        return submitNodeStorage;
    }
}
