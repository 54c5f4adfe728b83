/*
 * Holds the factors of one wind measurement and turns its total into per-tick output and
 * percentages for a turbine tier.
 */
package BraneFen.world.wind;

public record WindSample(double altitude, double biome, double wind, double clearance, double total) {
    public int productionPerTick(WindTier tier) {
        return this.productionPerTick(tier, 1.0);
    }

    public int productionPerTick(WindTier tier, double heightFactor) {
        // A zero or negative height factor or total means no output, even though the floor below
        // is 1.
        if (heightFactor <= 0.0 || this.total <= 0.0) {
            return 0;
        }

        // Example: BASIC (256) with total 0.5 and height factor 1 gives 128. Any positive product
        // that rounds to 0 is lifted to 1.
        return Math.max(1, (int) Math.round(tier.generationPerTick() * this.total * heightFactor));
    }

    public int percent() {
        return (int) Math.round(this.total * 100.0);
    }

    /** Production as a percentage of nominal output for the given height factor. */
    public int effectivePercent(WindTier tier, double heightFactor) {
        if (heightFactor <= 0.0) {
            return 0;
        }

        // The nominal value is floored at 1 so the division cannot be by zero; a production of 128
        // against a nominal 256 gives 50.
        int nominal = Math.max(1, (int) Math.round(tier.generationPerTick() * heightFactor));
        return (int) Math.round(this.productionPerTick(tier, heightFactor) * 100.0 / nominal);
    }
}
