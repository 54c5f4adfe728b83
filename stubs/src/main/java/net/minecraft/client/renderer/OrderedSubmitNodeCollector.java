// Stand-in for net.minecraft.client.renderer.OrderedSubmitNodeCollector (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer;

public interface OrderedSubmitNodeCollector {
}
