// Stand-in for net.minecraft.world.level.Level (outside code not served here): only what the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * A world: block states and block entities per chunk (every chunk inside the build height counts as loaded and
 * starts as air), entities, time, weather and one biome. setBlock runs the game's placement and removal hooks.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    private static final Direction[] UPDATE_ORDER = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP,
            Direction.NORTH, Direction.SOUTH};

    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    private Holder<Biome> biome = Biome.PLAINS;
    protected long gameTime;
    protected long dayTime;
    protected float rainLevel;
    protected float thunderLevel;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    /**
     * Always null in this stub; in the game a server level returns its running server.
     */
    public MinecraftServer getServer() {
        return null;
    }

    /**
     * Built only from the built-in registries here, so registries a world loads from data packs
     * are not in it, unlike the game's level registry access.
     */
    public RegistryAccess registryAccess() {
        return RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    }

    public abstract RecipeAccess recipeAccess();

    public DamageSources damageSources() {
        return damageSources;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    // ---- chunks, states, block entities ----

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        // Creates an empty chunk the first time it is asked for; the game loads or generates
        // chunks instead.
        return chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ), k -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** The chunk if something has created it already, else null. */
    public LevelChunk getChunkIfPresent(int chunkX, int chunkZ) {
        return chunks.get(ChunkPos.asLong(chunkX, chunkZ));
    }

    /**
     * Always true here; the game reports whether that chunk is actually loaded.
     */
    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && hasChunkAt(pos);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Outside the build height this stub gives plain air, where the game gives void air.
        if (isOutsideBuildHeight(pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        LevelChunk chunk = getChunkIfPresent(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = getChunkIfPresent(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk == null) {
            return null;
        }
        BlockEntity be = chunk.getBlockEntity(pos);
        return be == null || be.isRemoved() ? null : be;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        if (!isOutsideBuildHeight(blockEntity.getBlockPos())) {
            getChunkAt(blockEntity.getBlockPos()).setBlockEntity(blockEntity);
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        LevelChunk chunk = getChunkIfPresent(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk != null) {
            chunk.removeBlockEntity(pos);
        }
    }

    /** A block entity reported a change: its chunk needs saving. */
    public void blockEntityChanged(BlockPos pos) {
        if (!isOutsideBuildHeight(pos)) {
            getChunkAt(pos).markUnsaved();
        }
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.getBlockState(pos);
        if (old == state) {
            return false;
        }
        Block block = state.getBlock();
        boolean blockChanged = !old.is(block);
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (blockChanged && !clientSide && chunk.getBlockEntity(pos) instanceof BlockEntity be) {
            be.preRemoveSideEffects(pos, old);
        }
        chunk.setBlockState(pos, state);
        if (blockChanged && old.hasBlockEntity()) {
            chunk.removeBlockEntity(pos);
        }
        if (blockChanged && this instanceof ServerLevel serverLevel && ((flags & Block.UPDATE_NEIGHBORS) != 0 || moved)) {
            old.affectNeighborsAfterRemoval(serverLevel, pos, moved);
        }
        if (!clientSide) {
            state.onPlace(this, pos, old, moved);
        }
        if (state.hasBlockEntity() && chunk.getBlockState(pos) == state) {
            BlockEntity be = chunk.getBlockEntity(pos);
            if (be != null && !be.getType().isValid(state)) {
                chunk.removeBlockEntity(pos);
                be = null;
            }
            if (be == null) {
                be = ((EntityBlock) block).newBlockEntity(pos, state);
                if (be != null) {
                    chunk.setBlockEntity(be);
                }
            } else {
                be.setBlockState(state);
            }
        }
        // Unlike the game's setBlock, this stub runs no neighbour shape updates and no light
        // updates, whatever the flags.
        if ((flags & Block.UPDATE_CLIENTS) != 0) {
            sendBlockUpdated(pos, old, state, flags);
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            updateNeighborsAt(pos, block);
        }
        return true;
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity) {
        // Always leaves air here, while the game leaves the block's fluid in its place and also
        // plays the break effect; the entity argument is not used.
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (dropBlock && !clientSide) {
            Block.dropResources(state, this, pos);
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Posts BlockEvent.NeighborNotifyEvent; unless cancelled, tells the six neighbours (in the game's order) that pos changed. */
    public void updateNeighborsAt(BlockPos pos, Block block) {
        BlockEvent.NeighborNotifyEvent event = new BlockEvent.NeighborNotifyEvent(this, pos, getBlockState(pos),
                EnumSet.allOf(Direction.class), false);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return;
        }
        // Each neighbour is told at once, recursing through any further updates it causes, where
        // the game queues neighbour updates and caps how long a chain may run.
        for (Direction d : UPDATE_ORDER) {
            BlockPos neighbor = pos.relative(d);
            getBlockState(neighbor).handleNeighborChanged(this, neighbor, block, null, false);
        }
    }

    /**
     * Does nothing in this stub; on a server the game sends the change to the players tracking
     * that chunk.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public int getSignal(BlockPos pos, Direction direction) {
        // Only the block's own signal in this stub; the game also counts the direct signal
        // powering a redstone-conducting block at pos.
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values()) {
            if (getSignal(pos.relative(d), d) > 0) {
                return true;
            }
        }
        return false;
    }

    // ---- capabilities ----

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, null, null, context);
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        return capability.getCapability(this, pos, state, blockEntity, context);
    }

    /** Capabilities are looked up on every call here (nothing is cached), so there is nothing to drop. */
    public void invalidateCapabilities(BlockPos pos) {
    }

    // ---- sky, light, height, biome, weather ----

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        LevelChunk chunk = getChunkIfPresent(x >> 4, z >> 4);
        int top = getMinY();
        if (chunk != null) {
            for (Map.Entry<BlockPos, BlockState> e : chunk.getBlockStates().entrySet()) {
                BlockPos p = e.getKey();
                if (p.getX() == x && p.getZ() == z && p.getY() + 1 > top && type.isOpaque().test(e.getValue())) {
                    top = p.getY() + 1;
                }
            }
        }
        return top;
    }

    @Override
    public boolean canSeeSky(BlockPos pos) {
        LevelChunk chunk = getChunkIfPresent(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk == null) {
            return true;
        }
        for (Map.Entry<BlockPos, BlockState> e : chunk.getBlockStates().entrySet()) {
            BlockPos p = e.getKey();
            if (p.getX() == pos.getX() && p.getZ() == pos.getZ() && p.getY() >= pos.getY() && !e.getValue().propagatesSkylightDown()) {
                return false;
            }
        }
        return true;
    }

    /** Stored light: sky light is full under open sky whatever the time (the darkening is getSkyDarken); block light: the brightest emitter at pos. */
    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // No light spreads between blocks here, so block light beside a torch reads 0, and sky
        // light is only 15 or 0 with no falloff under an overhang.
        if (layer == LightLayer.BLOCK) {
            return getBlockState(pos).getLightEmission();
        }
        return canSeeSky(pos) ? 15 : 0;
    }

    public int getSkyDarken() {
        double t = dayTime / 24000.0 - 0.25;
        double d = t - Math.floor(t);
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        float timeOfDay = (float) (d * 2.0 + e) / 3.0F;
        float g = 1.0F - ((float) Math.cos(timeOfDay * Math.PI * 2) * 2.0F + 0.5F);
        g = 1.0F - Math.clamp(g, 0.0F, 1.0F);
        g *= 1.0F - rainLevel * 5.0F / 16.0F;
        g *= 1.0F - thunderLevel * 5.0F / 16.0F;
        return (int) ((1.0F - g) * 11.0F);
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    /** Stand-in helper: the one biome this level reports everywhere. */
    public void setBiome(Holder<Biome> biome) {
        this.biome = biome;
    }

    public boolean isRaining() {
        return rainLevel > 0.2F;
    }

    public boolean isThundering() {
        return thunderLevel > 0.9F && isRaining();
    }

    public float getRainLevel(float partialTick) {
        // partialTick is ignored here; the game blends the previous and current rain levels by it.
        return rainLevel;
    }

    public float getThunderLevel(float partialTick) {
        // The raw thunder level here; the game blends it by partialTick and multiplies it by the
        // rain level.
        return thunderLevel;
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        // Always succeeds here and fires no join event; the game refuses an entity whose UUID is
        // already in the level.
        if (entity.level() != this) {
            entity.setLevel(this);
        }
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
        return true;
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved() && overlaps(e.getBoundingBox(), box, 0, 0, 0) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> getEntities(EntityType<T> type, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e.getType() == type && !e.isRemoved() && filter.test((T) e)) {
                out.add((T) e);
            }
        }
        return out;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p && !p.isRemoved()) {
                out.add(p);
            }
        }
        return out;
    }

    // ---- sound and particles (nothing is played or drawn) ----

    public void playSound(Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch,
            boolean distanceDelay) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    // ---- ticking ----

    /** One level tick: time, weather, entities, then block entity tickers. */
    public void tick() {
        // Both clocks always advance here; in the game the day time stops when the daylight cycle
        // game rule is off.
        gameTime++;
        dayTime++;
        tickEntities();
        tickBlockEntities();
    }

    protected void tickEntities() {
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved()) {
                continue;
            }
            if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
                entity.tick();
                if (!entity.isRemoved()) {
                    checkInsideBlocks(entity);
                }
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    /** Whether box a, moved by (dx, dy, dz), overlaps box b. */
    private static boolean overlaps(AABB a, AABB b, double dx, double dy, double dz) {
        return a.minX + dx < b.maxX && a.maxX + dx > b.minX && a.minY + dy < b.maxY && a.maxY + dy > b.minY
                && a.minZ + dz < b.maxZ && a.maxZ + dz > b.minZ;
    }

    /** Runs entityInside for each block whose inside shape touches the entity's box (the game does this as entities move). */
    protected void checkInsideBlocks(Entity entity) {
        AABB box = entity.getBoundingBox();
        for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y <= (int) Math.floor(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = getBlockState(pos);
                    if (state.isAir()) {
                        continue;
                    }
                    for (AABB part : state.getEntityInsideCollisionShape(this, pos, entity).toAabbs()) {
                        if (overlaps(part, box, pos.getX(), pos.getY(), pos.getZ())) {
                            state.entityInside(this, pos, entity, InsideBlockEffectApplier.NOOP, true);
                            break;
                        }
                    }
                    if (entity.isRemoved()) {
                        return;
                    }
                }
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        List<BlockEntity> all = new ArrayList<>();
        for (LevelChunk chunk : List.copyOf(chunks.values())) {
            all.addAll(chunk.getBlockEntities().values());
        }
        for (BlockEntity be : all) {
            if (be.isRemoved() || getBlockEntity(be.getBlockPos()) != be) {
                continue;
            }
            BlockState state = getBlockState(be.getBlockPos());
            if (state.getBlock() instanceof EntityBlock entityBlock && be.getType().isValid(state)) {
                BlockEntityTicker ticker = entityBlock.getTicker(this, state, be.getType());
                if (ticker != null) {
                    ticker.tick(this, be.getBlockPos(), state, be);
                }
            }
        }
    }
}
