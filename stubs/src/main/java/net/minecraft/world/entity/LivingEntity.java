// Stand-in for net.minecraft.world.entity.LivingEntity (outside code not served here): only what the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/** An entity with health. Damage on the server lowers health; at 0 it dies and LivingDropsEvent decides the drops. */
public abstract class LivingEntity extends Entity {
    private float health;
    /**
     * Fixed at 20 in this stub, where the game reads the max-health attribute.
     */
    private float maxHealth = 20.0F;
    private boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = maxHealth;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.health = input.getFloatOr("Health", maxHealth);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("Health", health);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(maxHealth, health));
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    /** Damage from any side: applied only on a server level. */
    public boolean hurt(DamageSource source, float amount) {
        return level() instanceof ServerLevel serverLevel && hurtServer(serverLevel, source, amount);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Unlike the game, there is no hurt cooldown and no armour reduction here, so the whole
        // amount comes off health.
        if (isInvulnerable() || !isAlive() || amount <= 0.0F) {
            return false;
        }
        setHealth(health - amount);
        if (isDeadOrDying()) {
            die(level, source);
        }
        return true;
    }

    /** The entity's own drops; none for the stand-in mobs. */
    protected List<ItemEntity> collectDrops(ServerLevel level, DamageSource source) {
        return new ArrayList<>();
    }

    protected void die(ServerLevel level, DamageSource source) {
        if (dead) {
            return;
        }
        dead = true;
        List<ItemEntity> drops = collectDrops(level, source);
        LivingDropsEvent event = new LivingDropsEvent(this, source, drops, true);
        NeoForge.EVENT_BUS.post(event);
        if (!event.isCanceled()) {
            for (ItemEntity drop : event.getDrops()) {
                level.addFreshEntity(drop);
            }
        }
        // Removed at once in this stub, where the game keeps a dying mob for its death animation
        // first.
        discard();
    }
}
