/*
 * Records the last known state of one linked relay and round-trips it through a CompoundTag. The
 * state covers position, name, per-tick input and output, running total, online and input flags,
 * and last update time. save and load share the same keys, with load supplying a default for any
 * missing one. netPerTick and flowPerTick derive summary figures from the two per-tick rates.
 */
package BraneFen.world.monitor;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/**
 * 单个 Relay 的最近一次已知快照（位置、名称、输入 / 输出流量、总传递量、在线状态），
 * 可存取为 CompoundTag。
 */
public final class LinkedRelaySnapshot {

	public BlockPos pos;
	public String name = "";
	public int inputPerTick;
	public int outputPerTick;
	public long totalTransferred;
	public boolean online = true;
	public boolean isInput = true;
	/** game time of the last snapshot update. */
	public long lastUpdateGameTime;

	public LinkedRelaySnapshot(BlockPos pos) {
		// Stores an immutable copy, so later changes to a mutable BlockPos passed in cannot move
		// the snapshot.
		this.pos = pos.immutable();
	}

	/** 输入减输出. */
	public int netPerTick() {
		// Example: 100 in and 40 out gives 60; more output than input gives a negative value.
		return inputPerTick - outputPerTick;
	}

	public int flowPerTick() {
		// Takes the larger direction rather than a sum: 100 in and 40 out yields 100.
		return Math.max(inputPerTick, outputPerTick);
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		// The position is packed into one long here and unpacked with BlockPos.of in load.
		tag.putLong("Pos", pos.asLong());
		// A null name is written as an empty string so the tag always holds a string under Name.
		tag.putString("Name", name == null ? "" : name);
		tag.putInt("In", inputPerTick);
		tag.putInt("Out", outputPerTick);
		tag.putLong("Total", totalTransferred);
		tag.putBoolean("Online", online);
		tag.putBoolean("IsInput", isInput);
		tag.putLong("LastUpdate", lastUpdateGameTime);
		return tag;
	}

	public static LinkedRelaySnapshot load(CompoundTag tag) {
		// A missing Pos falls back to the packed value 0L.
		LinkedRelaySnapshot snap = new LinkedRelaySnapshot(BlockPos.of(tag.getLongOr("Pos", 0L)));
		snap.name = tag.getStringOr("Name", "");
		snap.inputPerTick = tag.getIntOr("In", 0);
		snap.outputPerTick = tag.getIntOr("Out", 0);
		snap.totalTransferred = tag.getLongOr("Total", 0L);
		snap.online = tag.getBooleanOr("Online", true);
		snap.isInput = tag.getBooleanOr("IsInput", true);
		snap.lastUpdateGameTime = tag.getLongOr("LastUpdate", 0L);
		return snap;
	}
}
