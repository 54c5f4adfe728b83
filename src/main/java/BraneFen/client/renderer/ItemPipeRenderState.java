package BraneFen.client.renderer;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Snapshot of the item pipe data needed to render it for one frame.
 */
public class ItemPipeRenderState extends BlockEntityRenderState {
    /** Snapshot of the conduit's ports. */
    public final ConduitPortsSnapshot conduitPorts = new ConduitPortsSnapshot();

    /** Item render state owned by this render state. */
    public final ItemStackRenderState itemRenderState = new ItemStackRenderState();

    /** Level the conduit is in, if known. */
    public @Nullable Level conduitLevel;

    /** Segments of items in transit on this tile. */
    public List<ItemPipeTravelClient.SegmentView> transitSegments = Collections.emptyList();
    /** Whether an item is in transit on this tile. */
    public boolean hasTransitItem;
    /** Partial tick used to interpolate in-flight segments. */
    public float partialTick;
}
