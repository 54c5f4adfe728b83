// Stand-in for net.minecraft.core.cauldron.CauldronInteraction (outside code not served here): only what the mod calls.
package net.minecraft.core.cauldron;

public interface CauldronInteraction {
}
