// Stand-in for net.neoforged.fml.loading.FMLEnvironment (outside code not served here): only what the mod calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }

    public static Dist getDist() {
        return dist;
    }

    /** Set by the launcher before the mod is constructed. */
    public static void setDist(Dist newDist) {
        dist = newDist;
    }
}
