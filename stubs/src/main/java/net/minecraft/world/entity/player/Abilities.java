// Stand-in for net.minecraft.world.entity.player.Abilities (outside code not served here): only what the mod calls.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    /** Creative: blocks and items are not used up. */
    public boolean instabuild;
    public boolean mayBuild = true;
}
