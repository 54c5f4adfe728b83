// Stand-in for net.minecraft.client.renderer.SubmitNodeCollector (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer;

public interface SubmitNodeCollector {
}
