/*
 * Lists the fluid tank tiers with a per-block capacity and a block id, and builds the translation
 * key from the id, e.g. block.electrical_power.basic_fluid_tank.
 */
package BraneFen.world.tank;

public enum FluidTankTier {
	BASIC(8_000, "basic_fluid_tank"),
	ADVANCED(16_000, "advanced_fluid_tank"),
	EXTREME(64_000, "extreme_fluid_tank");

	private final int capacityPerBlock;
	private final String blockId;

	FluidTankTier(int capacityPerBlock, String blockId) {
		this.capacityPerBlock = capacityPerBlock;
		this.blockId = blockId;
	}

	public int capacityPerBlock() {
		return capacityPerBlock;
	}

	public String blockId() {
		return blockId;
	}

	public String translationKey() {
		return "block.electrical_power." + blockId;
	}
}
