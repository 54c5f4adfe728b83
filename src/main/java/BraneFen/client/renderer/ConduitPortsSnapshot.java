/*
 * Three parallel arrays indexed by Direction.ordinal(), each sized six with one slot per
 * direction.
 */
package BraneFen.client.renderer;

public final class ConduitPortsSnapshot {
    public final boolean[] connected = new boolean[6];
    public final boolean[] foreignConnection = new boolean[6];
    public final int[] modeOrd = new int[6];
}
