/*
 * Tracks which laser drill controllers near the client form a valid multiblock, so the validation
 * outline plays when one becomes valid and the shared part index stays current. scheduleCheckNear
 * queues controllers around a changed block. clientTick drains that queue every tick and, every
 * DISCOVERY_INTERVAL ticks, scans block entities in the 5×5 chunks around the player for
 * controllers it does not yet know. onSyncedState applies tiers that arrive from the server.
 * KNOWN_TIERS and PENDING_CHECKS are static and shared by all these paths, and clearAll resets
 * both together with the part index.
 */
package BraneFen.client;

import BraneFen.registry.ModBlocks;
import BraneFen.world.block.LaserDrillMultiblock;
import BraneFen.world.block.LaserDrillParticles;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Клиентская проверка контроллеров лазерного бура для анимации частиц: локальные проверки
 * вокруг изменённого блока и редкое сканирование чанков вокруг игрока.
 */
public final class LaserDrillParticleClient {
    /**
     * Ticks between discovery scans: 100 ticks is 5 seconds at 20 ticks per second.
     */
    private static final int DISCOVERY_INTERVAL = 100;
    /**
     * Last known tier per controller. A missing entry counts as 0, and the outline plays only on a
     * change from 0 to a nonzero tier.
     */
    private static final Map<BlockPos, Integer> KNOWN_TIERS = new HashMap<>();
    /**
     * A set, so a controller queued by several block changes is checked only once.
     */
    private static final Set<BlockPos> PENDING_CHECKS = new HashSet<>();
    private static int tickCounter;

    private LaserDrillParticleClient() {
    }

    public static void clientTick() {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // Without a level the queue is kept and the tick counter does not advance.
        if (level == null) {
            return;
        }
        if (!PENDING_CHECKS.isEmpty()) {
            Iterator<BlockPos> iterator = PENDING_CHECKS.iterator();
            while (iterator.hasNext()) {
                BlockPos controller = iterator.next();
                // Each entry is removed through the iterator as it is taken, so the set is empty
                // once the loop ends.
                iterator.remove();
                if (level.getBlockState(controller).is(ModBlocks.LASER_DRILL_CONTROLLER.get())) {
                    checkController(level, controller);
                } else {
                    // A queued position that no longer holds a controller loses its stored tier.
                    KNOWN_TIERS.remove(controller);
                }
            }
        }
        // The counter advances on every tick that has a level, and discovery runs on every 100th
        // tick only if a player exists.
        if (++tickCounter % DISCOVERY_INTERVAL != 0 || minecraft.player == null) {
            return;
        }
        discoverNearbyControllers(level, minecraft.player.blockPosition());
    }

    public static void clearAll() {
        KNOWN_TIERS.clear();
        PENDING_CHECKS.clear();
        tickCounter = 0;
        LaserDrillMultiblock.clearPartIndex();
    }

    public static void scheduleCheckNear(Level level, BlockPos changed) {
        // Server-side calls are ignored, since the tracking state is client only.
        if (!level.isClientSide()) {
            return;
        }
        // Queues every controller whose footprint could contain the changed block. That is a box
        // of plus or minus MAX_FOOTPRINT_HORIZONTAL horizontally, and from -1 to
        // -MAX_FOOTPRINT_MIN_Y vertically, as the parts sit at or below the controller.
        for (int dx = -LaserDrillMultiblock.MAX_FOOTPRINT_HORIZONTAL; dx <= LaserDrillMultiblock.MAX_FOOTPRINT_HORIZONTAL; dx++) {
            for (int dy = -1; dy <= -LaserDrillMultiblock.MAX_FOOTPRINT_MIN_Y; dy++) {
                for (int dz = -LaserDrillMultiblock.MAX_FOOTPRINT_HORIZONTAL; dz <= LaserDrillMultiblock.MAX_FOOTPRINT_HORIZONTAL; dz++) {
                    BlockPos candidate = changed.offset(dx, dy, dz);
                    if (level.getBlockState(candidate).is(ModBlocks.LASER_DRILL_CONTROLLER.get())) {
                        // Stored as immutable so the set keys cannot change after insertion.
                        PENDING_CHECKS.add(candidate.immutable());
                    }
                }
            }
        }
    }

    /**
     * An invalid state stores 0 explicitly. Example: with no entry, a valid tier 2 stores 2 and
     * plays the outline, and a later sync with tier 3 stores 3 with no new outline.
     */
    public static void onSyncedState(BlockPos controller, boolean wasValid, int wasTier, boolean valid, int tier) {
        int previous = KNOWN_TIERS.getOrDefault(controller, 0);
        int newTier = valid ? tier : 0;
        KNOWN_TIERS.put(controller, newTier);
        if (newTier != 0 && previous == 0) {
            ClientLevel level = Minecraft.getInstance().level;
            if (level != null) {
                LaserDrillParticles.playValidationOutline(level, controller, newTier);
            }
        }
    }

    private static void discoverNearbyControllers(ClientLevel level, BlockPos origin) {
        // Shifting by 4 gives chunk coordinates and floors negative values, so x = -1 falls in
        // chunk -1.
        int chunkX = origin.getX() >> 4;
        int chunkZ = origin.getZ() >> 4;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // Chunks that are not loaded are skipped.
                if (!level.hasChunk(chunkX + dx, chunkZ + dz)) {
                    continue;
                }
                for (BlockEntity blockEntity : level.getChunk(chunkX + dx, chunkZ + dz).getBlockEntities().values()) {
                    // Controllers are found by the block state at each block entity's position.
                    if (level.getBlockState(blockEntity.getBlockPos()).is(ModBlocks.LASER_DRILL_CONTROLLER.get())) {
                        BlockPos controller = blockEntity.getBlockPos();
                        // Known controllers are skipped, while invalid ones have no entry, so
                        // every scan resolves them again.
                        if (!KNOWN_TIERS.containsKey(controller)) {
                            checkController(level, controller);
                        }
                    }
                }
            }
        }
    }

    private static void checkController(ClientLevel level, BlockPos controller) {
        // A tier of 0 means the structure is invalid.
        int tier = LaserDrillMultiblock.resolveTier(level, controller);
        int previous = KNOWN_TIERS.getOrDefault(controller, 0);
        // The outline plays only when the controller first becomes valid, not when its tier
        // changes.
        if (tier != 0 && previous == 0) {
            LaserDrillParticles.playValidationOutline(level, controller, tier);
        }
        // Держим индекс частей в актуальном виде.
        if (tier == 0) {
            // Removing the entry, instead of storing 0, lets later discovery scans find and check
            // it again.
            KNOWN_TIERS.remove(controller);
            LaserDrillMultiblock.updatePartIndex(controller, 0, false);
        } else {
            KNOWN_TIERS.put(controller, tier);
            LaserDrillMultiblock.updatePartIndex(controller, tier, true);
        }
    }
}
