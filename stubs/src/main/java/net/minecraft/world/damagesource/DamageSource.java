// Stand-in for net.minecraft.world.damagesource.DamageSource (outside code not served here): only what the mod calls.
package net.minecraft.world.damagesource;

public class DamageSource {
}
