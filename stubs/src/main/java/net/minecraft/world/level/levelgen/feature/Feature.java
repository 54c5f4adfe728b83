// Stand-in for net.minecraft.world.level.levelgen.feature.Feature (outside code not served here): only what the mod calls.
package net.minecraft.world.level.levelgen.feature;

public abstract class Feature<FC> {
}
