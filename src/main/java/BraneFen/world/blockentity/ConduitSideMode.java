/*
 * Modes cycle AUTO, PULL, PUSH, AUTO. AUTO allows both directions, PULL only pulling from the
 * neighbour, PUSH only pushing.
 */
package BraneFen.world.blockentity;

public enum ConduitSideMode {
    AUTO,
    PULL,
    PUSH;

    public ConduitSideMode next() {
        return switch (this) {
            case AUTO -> PULL;
            case PULL -> PUSH;
            case PUSH -> AUTO;
        };
    }

    public boolean allowsPullFromNeighbor() {
        return this != PUSH;
    }

    public boolean allowsPushToNeighbor() {
        return this != PULL;
    }
}
