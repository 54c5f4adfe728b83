// Stand-in for net.minecraft.client.renderer.SubmitNodeCollector (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer;

/** A collector whose submits can be put into a later order (drawn after lower orders). */
public interface SubmitNodeCollector extends OrderedSubmitNodeCollector {
    OrderedSubmitNodeCollector order(int order);
}
