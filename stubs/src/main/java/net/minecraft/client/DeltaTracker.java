// Stand-in for net.minecraft.client.DeltaTracker (outside code not served here): only what the mod calls.
package net.minecraft.client;

/** The fraction of the current game tick that has passed when a frame is drawn. */
public class DeltaTracker {
    private float partialTick;

    public float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame) {
        return partialTick;
    }

    public void setPartialTick(float partialTick) {
        this.partialTick = partialTick;
    }
}
