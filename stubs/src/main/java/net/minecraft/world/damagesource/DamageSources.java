// Stand-in for net.minecraft.world.damagesource.DamageSources (outside code not served here): only what the mod calls.
package net.minecraft.world.damagesource;

/** The damage sources of a level; Level.damageSources() hands one out. */
public class DamageSources {
    private final DamageSource magic = new DamageSource("magic");
    private final DamageSource generic = new DamageSource("generic");

    public DamageSource magic() {
        return magic;
    }

    public DamageSource generic() {
        return generic;
    }
}
