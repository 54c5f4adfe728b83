// Stand-in for net.minecraft.client.multiplayer.ClientLevel (outside code not served here): only what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * The client's level. Client and server run in one process here, so instead of a synced copy it
 * reads the world (blocks, block entities, entities, time, weather, biome) straight from the
 * level it is connected to; it is client-side (isClientSide() is true). Biome colours are not
 * modelled: foliage is the default foliage colour everywhere.
 */
public class ClientLevel extends Level implements BlockAndTintGetter {
    private static final int DEFAULT_FOLIAGE = 0xFF48B518;
    private final Level source;
    private final List<Particle> particles = new ArrayList<>();

    /** One addParticle call: the particle, its position and its speed. */
    public record Particle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
    }

    public ClientLevel(Level source) {
        super(source.dimension(), true);
        this.source = source;
    }

    /** Kept instead of drawn: particles() lists every particle added, in order. */
    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new Particle(particle, x, y, z, dx, dy, dz));
    }

    public List<Particle> particles() {
        return List.copyOf(particles);
    }

    @Override
    public int getFoliageColor(BlockPos pos) {
        return DEFAULT_FOLIAGE;
    }

    @Override
    public RegistryAccess registryAccess() {
        return source.registryAccess();
    }

    @Override
    public RecipeAccess recipeAccess() {
        return source.recipeAccess();
    }

    @Override
    public long getGameTime() {
        return source.getGameTime();
    }

    @Override
    public long getDayTime() {
        return source.getDayTime();
    }

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return source.getChunk(chunkX, chunkZ);
    }

    @Override
    public LevelChunk getChunkIfPresent(int chunkX, int chunkZ) {
        return source.getChunkIfPresent(chunkX, chunkZ);
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return source.hasChunk(chunkX, chunkZ);
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return source.hasChunkAt(pos);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return source.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return source.getBlockEntity(pos);
    }

    @Override
    public int getSignal(BlockPos pos, Direction direction) {
        return source.getSignal(pos, direction);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return source.getHeight(type, x, z);
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return source.getBiome(pos);
    }

    @Override
    public boolean isRaining() {
        return source.isRaining();
    }

    @Override
    public boolean isThundering() {
        return source.isThundering();
    }

    @Override
    public List<Entity> getAllEntities() {
        return source.getAllEntities();
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return source.getEntitiesOfClass(type, box, filter);
    }

    @Override
    public <T extends Entity> List<T> getEntities(EntityType<T> type, Predicate<? super T> filter) {
        return source.getEntities(type, filter);
    }

    @Override
    public List<? extends Player> players() {
        return source.players();
    }
}
