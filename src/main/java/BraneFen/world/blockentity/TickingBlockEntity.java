/*
 * Contract for block entities that do per-tick work on the server.
 */
package BraneFen.world.blockentity;

public interface TickingBlockEntity {
    void serverTick();
}
