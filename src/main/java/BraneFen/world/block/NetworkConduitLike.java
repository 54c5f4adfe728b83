package BraneFen.world.block;

import net.minecraft.world.level.block.Block;

/** A conduit block that can tell whether a neighbor belongs to its network. */
public interface NetworkConduitLike {
    /** Whether the given block belongs to the same conduit network. */
    boolean isSameNetworkAs(Block neighborBlock);
}
