/*
 * Animates fluid moving through pipe chains on the client, driven by travel payloads from the
 * server. start records each payload as a travel whose front advances along its block path at a
 * speed derived from the server's ticks per segment. clientTick switches a fully filled travel to
 * draining once its path has had no payload for a while, and getSegmentAt merges all travels
 * through a block into one fill level and flow directions for the renderer. The travel list and
 * the per-path payload ticks are static, unsynchronized state shared by every method, and clearAll
 * resets it.
 */
package BraneFen.client.renderer;

import BraneFen.network.FluidPipeTravelPath;
import BraneFen.network.FluidPipeTravelPayload;
import BraneFen.world.block.V2FluidPipeBlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/** Client-side fluid filling animation synced with server segment timing. */
public final class FluidPipeTravelClient {
	/**
	 * Fill snaps to quarter steps, so visible fill moves in 0.25 increments.
	 */
	private static final int QUARTERS_PER_SEGMENT = 4;
	private static final int MAX_ACTIVE_TRAVELS = 64;
	/** Scale applied to the visual ticks per segment; larger values make the visual fill slower. */
	private static final double VISUAL_SEGMENT_TICK_SCALE = 1.35D;
	/** Minimum fill shown for the destination segment once the front reaches it. */
	private static final float DEST_FRONT_MIN_FILL = 0.5F;

	/** Travel fill with no new payload for more than this many ticks is treated as flow-stopped. */
	private static final int FLOW_IDLE_TICKS = 8;

	/**
	 * Tolerance in geometryClipFill for treating a front as having passed a segment.
	 */
	private static final float EPS = 0.001F;

	/**
	 * Travels in insertion order, oldest first; the eviction fallback in start relies on this by
	 * removing index 0.
	 */
	private static final List<Travel> ACTIVE = new ArrayList<>();
	/**
	 * Client tick of the latest payload per path, keyed by pathFlowKey; isPathFlowStopped reads it
	 * to decide when draining may begin.
	 */
	private static final Map<Long, Long> PATH_LAST_PAYLOAD_TICK = new HashMap<>();
	/**
	 * Together with lastPayloadTick, this drops a repeat of the same payload within one client
	 * tick; the MIN_VALUE start means the first payload is never dropped.
	 */
	private static long lastPayloadKey;
	private static long lastPayloadTick = Long.MIN_VALUE;

	private FluidPipeTravelClient() {
	}

	/**
	 * Registers a payload as a new fill travel; empty fluid, an empty path or no loaded level
	 * makes it a no-op.
	 */
	public static void start(FluidPipeTravelPayload payload) {
		if (payload.fluid().isEmpty() || payload.path().isEmpty()) {
			return;
		}
		Level level = Minecraft.getInstance().level;
		if (level == null) {
			return;
		}
		long tick = level.getGameTime();
		long payloadKey = pathKey(payload.path(), payload.pull(), payload.finalOut(), payload.startGameTime());
		if (payloadKey == lastPayloadKey && tick == lastPayloadTick) {
			return;
		}
		lastPayloadKey = payloadKey;
		lastPayloadTick = tick;
		Travel travel = new Travel();
		travel.fluid = payload.fluid().copy();
		travel.path = payload.path();
		travel.pull = payload.pull();
		travel.finalOut = payload.finalOut();
		// Starting one tick early puts the front ahead at the server's start time: with 4 visual
		// ticks the speed is 1/5.4, so at gameTime == startGameTime the front is at about 0.185
		// segments.
		travel.startTick = payload.startGameTime() - 1L;
		int visualTicks = visualTicksPerSegment(payload.ticksPerSegment());
		travel.speed = 1.0D / (visualTicks * VISUAL_SEGMENT_TICK_SCALE);
		// Every payload refreshes its path's flow time, even while an older travel is still
		// filling, which holds off draining in clientTick.
		PATH_LAST_PAYLOAD_TICK.put(pathFlowKey(travel.path, travel.pull, travel.finalOut), tick);
		pruneCompletedTravels();
		ACTIVE.add(travel);
		// Over the cap, a finished or superseded travel is evicted first; if none qualifies, the
		// oldest travel goes regardless of progress.
		while (ACTIVE.size() > MAX_ACTIVE_TRAVELS) {
			if (!removeOldestRemovableTravel()) {
				ACTIVE.removeFirst();
			}
		}
	}

	/** Visual ticks per segment — matched to server speed with a client-only speed-up. */
	static int visualTicksPerSegment(int serverInterval) {
		// Intervals below 2 become 2 and up to 8 are kept; above 8 the interval is divided by 15
		// and clamped to 5..8, so 20 gives 5, 90 gives 6 and 300 gives 8.
		int interval = Math.max(2, serverInterval);
		if (interval <= 8) {
			return interval;
		}
		return Math.min(8, Math.max(5, interval / 15));
	}

	/**
	 * A fill turns into a drain only when its front has passed the last segment, no newer travel
	 * shares its path, and the path has had no payload for more than FLOW_IDLE_TICKS ticks.
	 * Without a level every travel is invalid, so the final prune empties the list.
	 */
	public static void clientTick() {
		Level level = Minecraft.getInstance().level;
		long tick = level != null ? level.getGameTime() : 0L;
		for (Travel travel : ACTIVE) {
			if (!isTravelStillValid(travel)) {
				continue;
			}
			if (travel.phase != Phase.FILL) {
				continue;
			}
			double dist = visualDistance(travel, 0F);
			if (hasNewerTravelOnSamePath(travel)) {
				continue;
			}
			if (dist < travel.path.size()) {
				continue;
			}
			if (!isPathFlowStopped(travel, tick)) {
				continue;
			}
			travel.phase = Phase.DRAIN;
			// Starting one tick back gives the drain the same one-tick head start that start gives
			// fills.
			travel.drainStartTick = tick - 1L;
		}
		pruneCompletedTravels();
	}

	/**
	 * Removes travels whose path lost a pipe block, fills superseded by newer ones, and drains
	 * whose front has passed the whole path.
	 */
	private static void pruneCompletedTravels() {
		ACTIVE.removeIf(travel -> !isTravelStillValid(travel)
				|| shouldRemoveSupersededFill(travel)
				|| (travel.phase == Phase.DRAIN && drainVisualDistance(travel, 0F) >= travel.path.size()));
	}

	/**
	 * Scans from the oldest travel and removes the first finished one; the third test is looser
	 * than shouldRemoveSupersededFill because it ignores whether the newer travel has caught up.
	 */
	private static boolean removeOldestRemovableTravel() {
		for (int i = 0; i < ACTIVE.size(); i++) {
			Travel travel = ACTIVE.get(i);
			if (shouldRemoveSupersededFill(travel)) {
				ACTIVE.remove(i);
				return true;
			}
			if (travel.phase == Phase.DRAIN && drainVisualDistance(travel, 0F) >= travel.path.size()) {
				ACTIVE.remove(i);
				return true;
			}
			if (travel.phase == Phase.FILL
					&& visualDistance(travel, 0F) >= travel.path.size()
					&& hasNewerTravelOnSamePath(travel)) {
				ACTIVE.remove(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * A full fill with a newer travel on its path is dropped only when every newer travel has
	 * reached at least its distance; while one lags behind, the old front keeps the path shown
	 * full. Distances here are not capped at the path length.
	 */
	private static boolean shouldRemoveSupersededFill(Travel travel) {
		if (travel.phase != Phase.FILL) {
			return false;
		}
		double dist = visualDistance(travel, 0F);
		if (dist < travel.path.size()) {
			return false;
		}
		if (!hasNewerTravelOnSamePath(travel)) {
			return false;
		}
		for (Travel other : ACTIVE) {
			if (other == travel || !samePath(travel, other)) {
				continue;
			}
			if (other.startTick > travel.startTick && visualDistance(other, 0F) + 0.000001D < dist) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Newer means a later startTick, in either phase.
	 */
	private static boolean hasNewerTravelOnSamePath(Travel travel) {
		for (Travel other : ACTIVE) {
			if (other == travel || !samePath(travel, other)) {
				continue;
			}
			if (other.startTick > travel.startTick) {
				return true;
			}
		}
		return false;
	}

	/**
	 * getSegmentAt uses this to hide a drain while another travel is still filling the same path.
	 */
	private static boolean hasOtherFillTravelOnSamePath(Travel travel) {
		for (Travel other : ACTIVE) {
			if (other == travel || !samePath(travel, other)) {
				continue;
			}
			if (other.phase == Phase.FILL) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Exact comparison of blocks and directions; size and directions are checked first so the
	 * per-block loop runs only for equal-length candidates.
	 */
	private static boolean samePath(Travel a, Travel b) {
		if (a.path.size() != b.path.size() || a.pull != b.pull || a.finalOut != b.finalOut) {
			return false;
		}
		for (int i = 0; i < a.path.size(); i++) {
			if (!a.path.get(i).equals(b.path.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A path with no recorded payload never counts as stopped, so its fills stay in FILL.
	 */
	private static boolean isPathFlowStopped(Travel travel, long tick) {
		Long lastPayloadTick = PATH_LAST_PAYLOAD_TICK.get(pathFlowKey(travel.path, travel.pull, travel.finalOut));
		return lastPayloadTick != null && tick - lastPayloadTick > FLOW_IDLE_TICKS;
	}

	/**
	 * Base-31 polynomial hash over length, both direction ordinals and each packed block position;
	 * long multiplication wraps on overflow.
	 */
	private static long pathFlowKey(List<BlockPos> path, Direction pull, Direction finalOut) {
		long key = path.size();
		key = key * 31L + pull.ordinal();
		key = key * 31L + finalOut.ordinal();
		for (BlockPos pos : path) {
			key = key * 31L + pos.asLong();
		}
		return key;
	}

	/**
	 * Mixing in the start time lets two payloads for one path differ when the server started them
	 * at different ticks.
	 */
	private static long pathKey(List<BlockPos> path, Direction pull, Direction finalOut, long startGameTime) {
		return pathFlowKey(path, pull, finalOut) * 31L + startGameTime;
	}

	/**
	 * Resetting lastPayloadTick to MIN_VALUE keeps the first payload after a reset from matching
	 * the duplicate check.
	 */
	public static void clearAll() {
		ACTIVE.clear();
		PATH_LAST_PAYLOAD_TICK.clear();
		lastPayloadKey = 0L;
		lastPayloadTick = Long.MIN_VALUE;
	}

	/**
	 * Clears travels only when no level is loaded; otherwise travels over broken pipes are left to
	 * isTravelStillValid and pruning.
	 */
	public static void evictInvalidBlocks() {
		Level level = Minecraft.getInstance().level;
		if (level == null) {
			ACTIVE.clear();
			return;
		}
	}

	/**
	 * True for any valid travel whose path contains the block, in either phase and whether or not
	 * its front has reached it.
	 */
	public static boolean hasActiveTravelAt(BlockPos pos) {
		for (Travel travel : ACTIVE) {
			if (!isTravelStillValid(travel) || !travel.path.contains(pos)) {
				continue;
			}
			return true;
		}
		return false;
	}

	@Nullable
	public static SegmentView getSegmentAt(BlockPos pos, float partialTick) {
		// Travels through pos are grouped by path key. Fills give the furthest front and the fluid
		// of the latest-started fill. A drain counts only if the flow has stopped and no other
		// fill shares the path, the newest drain winning. The highest fill across paths is
		// returned, the first seen winning near-ties; null if nothing shows.
		Level level = Minecraft.getInstance().level;
		long tick = level != null ? level.getGameTime() : 0L;
		Map<Long, PathAggregate> aggregates = new HashMap<>();
		for (Travel travel : ACTIVE) {
			if (!isTravelStillValid(travel)) {
				continue;
			}
			int index = travel.path.indexOf(pos);
			if (index < 0) {
				continue;
			}
			long key = pathFlowKey(travel.path, travel.pull, travel.finalOut);
			PathAggregate aggregate = aggregates.computeIfAbsent(key, k -> {
				PathAggregate created = new PathAggregate();
				created.path = travel.path;
				created.pull = travel.pull;
				created.finalOut = travel.finalOut;
				created.segmentIndex = index;
				return created;
			});
			aggregate.segmentIndex = index;
			if (travel.phase == Phase.FILL) {
				aggregate.hasFillTravel = true;
				aggregate.fillFront = Math.max(aggregate.fillFront, visualDistance(travel, partialTick));
				// The >= lets a later-listed travel with an equal start tick supply the fluid.
				if (travel.startTick >= aggregate.latestStartTick) {
					aggregate.latestStartTick = travel.startTick;
					aggregate.fluid = travel.fluid;
				}
			} else if (isPathFlowStopped(travel, tick)
					&& !hasOtherFillTravelOnSamePath(travel)
					&& (aggregate.drainTravel == null || travel.startTick > aggregate.drainTravel.startTick)) {
				aggregate.drainTravel = travel;
			}
		}
		SegmentView best = null;
		for (PathAggregate aggregate : aggregates.values()) {
			SegmentView view = segmentViewForAggregate(aggregate, partialTick);
			if (view == null) {
				continue;
			}
			if (best == null || view.fill() > best.fill() + 1.0e-5F) {
				best = view;
			}
		}
		return best;
	}

	@Nullable
	private static SegmentView segmentViewForAggregate(PathAggregate aggregate, float partialTick) {
		// A fill takes priority over a drain on the same path; a drain uses its remaining level
		// for both fill and clip.
		int pathSize = aggregate.path.size();
		int index = aggregate.segmentIndex;
		Direction flowIn = segmentIn(aggregate.path, aggregate.pull, aggregate.finalOut, index);
		Direction flowOut = segmentOut(aggregate.path, aggregate.finalOut, index);
		if (aggregate.hasFillTravel) {
			float clipFill = geometryClipFill(aggregate.fillFront, index);
			float fill = boostEndpointFill(segmentFill(aggregate.fillFront, index, pathSize), index, pathSize);
			if (fill <= 1.0e-5F) {
				return null;
			}
			return new SegmentView(aggregate.fluid, fill, clipFill, flowIn, flowOut, false);
		}
		if (aggregate.drainTravel == null) {
			return null;
		}
		float clipFill = segmentDrainFill(drainVisualDistance(aggregate.drainTravel, partialTick), index, pathSize);
		if (clipFill <= 1.0e-5F) {
			return null;
		}
		// Draining holds once the drain front has entered this segment, since unreached segments
		// report a full 1.
		boolean draining = clipFill < 1F - 0.0001F;
		return new SegmentView(aggregate.drainTravel.fluid, clipFill, clipFill, flowIn, flowOut, draining);
	}

	/**
	 * Fill used to clip in-pipe geometry; segments the front has passed are shown fully,
	 * the segment at the front is quarter-snapped.
	 */
	static float geometryClipFill(double fillFront, int segmentIndex) {
		// Example: front 2.3 at index 2 leaves 0.3, which snaps to 0.5; at index 1 the 1.3 gives
		// 1. Index 0 is full as soon as the front enters it.
		double inSegment = fillFront - segmentIndex;
		if (inSegment <= 0D) {
			return 0F;
		}
		if (segmentIndex == 0) {
			return 1F;
		}
		// Front has (nearly) passed through this segment — show it fully.
		if (inSegment >= 1D - EPS) {
			return 1F;
		}
		if (segmentIndex < Math.floor(fillFront - 1e-6D)) {
			return 1F;
		}
		return quarterFill(inSegment);
	}

	/**
	 * Any partly reached segment shows at least a quarter: an inSegment of 1e-6 makes quarterFill
	 * 0, which is raised to 0.25.
	 */
	static float segmentFill(double pathDistance, int segmentIndex, int pathSize) {
		if (pathSize <= 0) {
			return 0F;
		}
		double inSegment = pathDistance - segmentIndex;
		if (inSegment <= 0D) {
			return 0F;
		}
		if (inSegment >= 1D) {
			return 1F;
		}
		float quarter = quarterFill(inSegment);
		float minReveal = (float) (1D / QUARTERS_PER_SEGMENT);
		return Math.max(quarter, minReveal);
	}

	/**
	 * The drain front moves from segment 0 onward; unreached segments stay full and passed ones
	 * are empty. Example: 0.6 into a segment snaps to 0.75, so 0.25 remains.
	 */
	static float segmentDrainFill(double drainDistance, int segmentIndex, int pathSize) {
		if (pathSize <= 0) {
			return 0F;
		}
		double inSegment = drainDistance - segmentIndex;
		if (inSegment <= 0D) {
			return 1F;
		}
		if (inSegment >= 1D) {
			return 0F;
		}
		float remaining = 1F - quarterFill(inSegment);
		float minReveal = (float) (1D / QUARTERS_PER_SEGMENT);
		if (remaining > 0F && remaining < minReveal) {
			return minReveal;
		}
		return remaining;
	}

	/**
	 * The source segment is full whenever it shows any fill; the destination shows at least half
	 * once the front enters it.
	 */
	private static float boostEndpointFill(float fill, int segmentIndex, int pathSize) {
		if (pathSize <= 0 || fill <= 0F) {
			return fill;
		}
		if (segmentIndex == 0) {
			return 1F; // first segment always renders full
		}
		if (fill >= 1F) {
			return fill;
		}
		if (segmentIndex == pathSize - 1) {
			return Math.max(fill, DEST_FRONT_MIN_FILL); // destination block
		}
		return fill;
	}

	private static float quarterFill(double progress) {
		// Rounds up to the next quarter; subtracting 1e-5 keeps exact boundaries from rounding up,
		// so 0.5 stays 0.5 while 0.3 becomes 0.5.
		int quarter = Math.min(QUARTERS_PER_SEGMENT, (int) Math.ceil(progress * QUARTERS_PER_SEGMENT - 1.0e-5D));
		return quarter / (float) QUARTERS_PER_SEGMENT;
	}

	/**
	 * Any path position no longer holding a V2FluidPipeBlock invalidates the whole travel, as does
	 * having no level.
	 */
	private static boolean isTravelStillValid(Travel travel) {
		Level level = Minecraft.getInstance().level;
		if (level == null) {
			return false;
		}
		for (BlockPos pos : travel.path) {
			if (!(level.getBlockState(pos).getBlock() instanceof V2FluidPipeBlock)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Distance in segments: ticks since startTick plus partialTick, times speed, clamped at zero
	 * before the start and unbounded past the path end.
	 */
	private static double visualDistance(Travel travel, float partialTick) {
		Level level = Minecraft.getInstance().level;
		if (level == null) {
			return 0D;
		}
		double age = (level.getGameTime() - travel.startTick) + partialTick;
		if (age < 0D) {
			age = 0D;
		}
		return age * travel.speed;
	}

	/**
	 * Zero until clientTick sets drainStartTick; the drain advances at the fill speed.
	 */
	private static double drainVisualDistance(Travel travel, float partialTick) {
		Level level = Minecraft.getInstance().level;
		if (level == null || travel.drainStartTick == Long.MIN_VALUE) {
			return 0D;
		}
		double age = (level.getGameTime() - travel.drainStartTick) + partialTick;
		if (age < 0D) {
			age = 0D;
		}
		return age * travel.speed;
	}

	/**
	 * Returns the face fluid enters through. For the source segment, an entry on the exit's axis
	 * is replaced by the face opposite the exit, so fluid never enters and leaves by one face.
	 */
	private static Direction segmentIn(List<BlockPos> path, Direction pull, Direction finalOut, int segment) {
		if (segment == 0) {
			Direction out = segmentOut(path, finalOut, 0);
			Direction enter = FluidPipeTravelPath.flowEnterDirection(path, 0, pull);
			if (enter.getAxis() == out.getAxis()) {
				return out.getOpposite();
			}
			return enter;
		}
		BlockPos prev = path.get(segment - 1);
		BlockPos cur = path.get(segment);
		return directionBetween(cur, prev);
	}

	/**
	 * The last segment exits toward finalOut, the others toward the next block.
	 */
	private static Direction segmentOut(List<BlockPos> path, Direction finalOut, int segment) {
		if (segment == path.size() - 1) {
			return finalOut;
		}
		BlockPos cur = path.get(segment);
		BlockPos next = path.get(segment + 1);
		return directionBetween(cur, next);
	}

	/**
	 * Matches the offset against each direction's unit step; positions that are not face-adjacent
	 * fall back to NORTH.
	 */
	private static Direction directionBetween(BlockPos from, BlockPos to) {
		int dx = to.getX() - from.getX();
		int dy = to.getY() - from.getY();
		int dz = to.getZ() - from.getZ();
		for (Direction direction : Direction.values()) {
			if (direction.getStepX() == dx && direction.getStepY() == dy && direction.getStepZ() == dz) {
				return direction;
			}
		}
		return Direction.NORTH;
	}

	private enum Phase {
		FILL,
		DRAIN
	}

	private static final class Travel {
		FluidStack fluid;
		List<BlockPos> path;
		Direction pull;
		Direction finalOut;
		long startTick;
		/**
		 * Segments advanced per client tick.
		 */
		double speed;
		Phase phase = Phase.FILL;
		/**
		 * Stays MIN_VALUE until the travel starts draining.
		 */
		long drainStartTick = Long.MIN_VALUE;
	}

	/**
	 * Per-path merge of the travels through one block, built fresh in each getSegmentAt call.
	 */
	private static final class PathAggregate {
		List<BlockPos> path;
		Direction pull;
		Direction finalOut;
		FluidStack fluid = FluidStack.EMPTY;
		int segmentIndex;
		double fillFront;
		boolean hasFillTravel;
		@Nullable
		Travel drainTravel;
		long latestStartTick = Long.MIN_VALUE;
	}

	/**
	 * @param fill visible fill level of the segment
	 * @param clipFill fill used to clip the in-pipe geometry
	 */
	public record SegmentView(FluidStack fluid, float fill, float clipFill, Direction flowIn, Direction flowOut,
			boolean draining) {
	}
}
