/*
 * Immutable bundle of an energy cable's capacity and per-tick transfer limits.
 */
package BraneFen.world.block;

public record EnergyCableStats(
    int capacity,
    int maxIoPerTick,
    int pullFromNetworkPerTick,
    int pushToNeighborsPerTick
) {
}
