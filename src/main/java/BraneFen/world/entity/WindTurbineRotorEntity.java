/*
 * Visual rotor entity attached to a wind turbine nacelle. The server keeps spin speed, facing,
 * controller position and blade length in synched entity data that clients read; the setters skip
 * changes below a small threshold, so tiny changes are not resent. On the client, tick eases a
 * local speed toward the synced value and advances a local angle, which rendering extrapolates by
 * partial tick. On the server, tick discards the rotor when the block at the controller position
 * is not an active WindTurbineControllerBlockEntity. The entity is never saved, cannot be hurt,
 * picked or collided with, and has no gravity.
 */
package BraneFen.world.entity;

import BraneFen.registry.ModEntities;
import BraneFen.world.blockentity.WindTurbineControllerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class WindTurbineRotorEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_SPIN =
            SynchedEntityData.defineId(WindTurbineRotorEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Direction> DATA_FACING =
            SynchedEntityData.defineId(WindTurbineRotorEntity.class, EntityDataSerializers.DIRECTION);
    private static final EntityDataAccessor<BlockPos> DATA_CONTROLLER =
            SynchedEntityData.defineId(WindTurbineRotorEntity.class, EntityDataSerializers.BLOCK_POS);
    private static final EntityDataAccessor<Float> DATA_BLADE_LENGTH =
            SynchedEntityData.defineId(WindTurbineRotorEntity.class, EntityDataSerializers.FLOAT);

    private float clientSpinSpeed;
    private float clientSpinAngle;

    public WindTurbineRotorEntity(EntityType<? extends WindTurbineRotorEntity> type, Level level) {
        super(type, level);
        // The rotor never moves by motion; moveToNacelle places it directly.
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setPermanentlyInvulnerable(true);
        this.setSilent(true);
    }

    public WindTurbineRotorEntity(Level level) {
        this(ModEntities.WIND_TURBINE_ROTOR.get(), level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_SPIN, 0F);
        builder.define(DATA_FACING, Direction.NORTH);
        builder.define(DATA_CONTROLLER, BlockPos.ZERO);
        // Blade length defaults to 20 blocks, the same fallback used when save data lacks it.
        builder.define(DATA_BLADE_LENGTH, 20F);
    }

    public void moveToNacelle(BlockPos nacelle, Direction facing) {
        // The rotor sits 2.15 blocks out from the nacelle's centre along the facing's horizontal
        // step and 0.85 above the nacelle's base; for example, a nacelle at (10, 64, 10) facing
        // east gives (12.65, 64.85, 10.5).
        double ox = facing.getStepX() * 2.15D;
        double oz = facing.getStepZ() * 2.15D;
        double tx = nacelle.getX() + 0.5D + ox;
        double ty = nacelle.getY() + 0.85D;
        double tz = nacelle.getZ() + 0.5D + oz;
        // Moves only when more than 0.1 blocks away (0.01 squared), so repeated calls don't reset
        // the position each tick.
        if (this.distanceToSqr(tx, ty, tz) > 0.01D) {
            this.setPos(tx, ty, tz);
        }
        if (this.getRotorFacing() != facing) {
            this.entityData.set(DATA_FACING, facing);
        }
    }

    public void setControllerPos(BlockPos pos) {
        this.entityData.set(DATA_CONTROLLER, pos.immutable());
    }

    public BlockPos getControllerPos() {
        return this.entityData.get(DATA_CONTROLLER);
    }

    public void setSpinSpeed(float speed) {
        // Changes under 0.001 are ignored, so an unchanged speed is not written to synched data
        // again.
        if (Math.abs(this.getSpinSpeed() - speed) < 0.001F) {
            return;
        }
        this.entityData.set(DATA_SPIN, speed);
    }

    public float getSpinSpeed() {
        return this.entityData.get(DATA_SPIN);
    }

    public float getRenderSpinSpeed() {
        // The server has no eased value, so it reports the synced speed.
        return this.level().isClientSide() ? this.clientSpinSpeed : this.getSpinSpeed();
    }

    public float getRenderSpinAngle(float partialTick) {
        // Advances the angle the same way tick does, 18 degrees per unit of speed per tick, scaled
        // by the fraction of the tick elapsed.
        return this.clientSpinAngle + this.clientSpinSpeed * 18F * partialTick;
    }

    public void setBladeLengthBlocks(float length) {
        if (Math.abs(this.getBladeLengthBlocks() - length) < 0.01F) {
            return;
        }
        this.entityData.set(DATA_BLADE_LENGTH, length);
    }

    public float getBladeLengthBlocks() {
        return this.entityData.get(DATA_BLADE_LENGTH);
    }

    public Direction getRotorFacing() {
        return this.entityData.get(DATA_FACING);
    }

    @Override
    public boolean shouldBeSaved() {
        // The rotor is not written to chunk data, so a reloaded chunk does not bring it back.
        return false;
    }

    @Override
    public void tick() {
        if (this.level().isClientSide()) {
            super.tick();
            float target = this.getSpinSpeed();
            // Closes 4% of the remaining gap each tick; starting from 0 toward a target of 1, the
            // speed is 0.04 after one tick and 0.0784 after two, then snaps to the target once
            // within 0.0005.
            this.clientSpinSpeed += (target - this.clientSpinSpeed) * 0.04F;
            if (Math.abs(target - this.clientSpinSpeed) < 0.0005F) {
                this.clientSpinSpeed = target;
            }
            this.clientSpinAngle += this.clientSpinSpeed * 18F;
            // The modulo keeps the sign and keeps the angle inside (-360, 360), so the float does
            // not grow without bound.
            if (this.clientSpinAngle >= 360F || this.clientSpinAngle <= -360F) {
                this.clientSpinAngle %= 360F;
            }
            return;
        }

        // Prevent entity discard during server shutdown
        if (this.level() instanceof ServerLevel serverLevel) {
            MinecraftServer server = serverLevel.getServer();
            // A paused server also skips the controller check.
            if (server.isStopped() || !server.isRunning() || server.isPaused()) {
                return;
            }
        }

        BlockPos controllerPos = this.getControllerPos();
        // The rotor is discarded when the controller block is gone, holds a different block
        // entity, or reports inactive.
        if (!(this.level().getBlockEntity(controllerPos) instanceof WindTurbineControllerBlockEntity controller)
                || !controller.isActive()) {
            this.discard();
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource damageSource, float amount) {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith(@Nullable Entity entity) {
        return false;
    }

    @Override
    protected AABB makeBoundingBox(Vec3 position) {
        // A fixed 3-block cube centred on the position, used instead of the entity type's size.
        return new AABB(position, position).inflate(1.5D, 1.5D, 1.5D);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Missing keys fall back to the origin, zero spin, 20-block blades and north facing.
        this.setControllerPos(new BlockPos(
                input.getIntOr("Cx", 0),
                input.getIntOr("Cy", 0),
                input.getIntOr("Cz", 0)));
        this.setSpinSpeed(input.getFloatOr("Spin", 0F));
        this.setBladeLengthBlocks(input.getFloatOr("BladeLen", 20F));
        int facing = input.getIntOr("Facing", Direction.NORTH.get3DDataValue());
        // The facing is stored as its 3D data value and set straight into synched data, without
        // repositioning.
        this.entityData.set(DATA_FACING, Direction.from3DDataValue(facing));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        BlockPos controller = this.getControllerPos();
        output.putInt("Cx", controller.getX());
        output.putInt("Cy", controller.getY());
        output.putInt("Cz", controller.getZ());
        output.putFloat("Spin", this.getSpinSpeed());
        output.putFloat("BladeLen", this.getBladeLengthBlocks());
        output.putInt("Facing", this.getRotorFacing().get3DDataValue());
    }
}
