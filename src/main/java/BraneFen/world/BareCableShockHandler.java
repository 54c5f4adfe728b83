/*
 * Deals one point of damage to a living, alive entity, but only on the server and never to players
 * in creative or spectator mode.
 */
package BraneFen.world;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Server-side living-entity shock on bare cable contact using magic damage. */
public final class BareCableShockHandler {

    private BareCableShockHandler() {}

    public static void shock(Entity entity, Level level) {
        // Any entity may be passed; client calls, non-living entities and dead ones return before
        // any damage.
        if (level.isClientSide() || !(entity instanceof LivingEntity living) || !living.isAlive()) {
            return;
        }
        if (entity instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return;
        }
        living.hurt(level.damageSources().magic(), 1.0f);
    }
}
