/*
 * Defines three solar tiers by day and night generation per tick, SE conversion rate and FE per
 * SE. Buffer capacities are derived from these, each holding 16 ticks of its rate.
 */
package BraneFen.world.solar;

public enum SolarTier {
	BASIC(32, 512, 1, 0),
	ADVANCED(128, 2048, 2, 0),
	EXTREME(512, 8192, 3, 32);

	private final int generationPerTick;
	private final int transformSePerTick;
	private final int fePerSe;
	/** 夜间每 tick 产能; 0 = 该档夜间不发电. */
	private final int nightGenerationPerTick;

	SolarTier(int generationPerTick, int transformSePerTick, int fePerSe, int nightGenerationPerTick) {
		this.generationPerTick = generationPerTick;
		this.transformSePerTick = transformSePerTick;
		this.fePerSe = fePerSe;
		this.nightGenerationPerTick = nightGenerationPerTick;
	}

	public int generationPerTick() {
		return generationPerTick;
	}

	/** 夜间每 tick 产能; 0 = 该档夜间不发电。 */
	public int nightGenerationPerTick() {
		return nightGenerationPerTick;
	}

	/** 峰值产能 = max(白天, 夜间)。 */
	public int maxGenerationPerTick() {
		// In all three tiers the day value is the larger, e.g. EXTREME gives max(512, 32) = 512.
		return Math.max(generationPerTick, nightGenerationPerTick);
	}

	public int transformSePerTick() {
		return transformSePerTick;
	}

	public int fePerSe() {
		return fePerSe;
	}

	public int seBufferCapacity() {
		// BASIC: 512 × 16 = 8192 SE.
		return transformSePerTick * 16;
	}

	public int feBufferCapacity() {
		// ADVANCED: 2048 × 2 × 16 = 65536 FE; EXTREME: 8192 × 3 × 16 = 393216 FE.
		return transformSePerTick * fePerSe * 16;
	}

	public int panelSeBufferCapacity() {
		// EXTREME: 512 × 16 = 8192 SE, so the panel can hold 16 ticks at peak output.
		return maxGenerationPerTick() * 16;
	}
}
