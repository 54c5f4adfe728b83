// Stand-in for net.minecraft.util.RandomSource (outside code not served here): a seedable random generator.
package net.minecraft.util;

import java.util.Random;

/**
 * Offers only five of the game's random methods; longs, booleans, Gaussians and forking are
 * missing here.
 */
public interface RandomSource {
    static RandomSource create() {
        return new JavaRandom(new Random());
    }

    static RandomSource create(long seed) {
        return new JavaRandom(new Random(seed));
    }

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    /** Backed by java.util.Random. */
    record JavaRandom(Random random) implements RandomSource {
        public void setSeed(long seed) {
            random.setSeed(seed);
        }

        public int nextInt() {
            return random.nextInt();
        }

        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        public float nextFloat() {
            return random.nextFloat();
        }

        public double nextDouble() {
            return random.nextDouble();
        }
    }
}
