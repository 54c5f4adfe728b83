// Stand-in for net.neoforged.neoforge.capabilities.BlockCapability (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A capability queried on blocks with a context C (a side for sided ones). Providers registered through
 * RegisterCapabilitiesEvent are asked in registration order; the first non-null answer wins.
 */
public final class BlockCapability<T, C> {
    private static final Set<Identifier> NAMES = ConcurrentHashMap.newKeySet();

    private final Identifier name;
    private final Class<T> typeClass;
    private final List<Entry<T, C>> providers = new ArrayList<>();

    private BlockCapability(Identifier name, Class<T> typeClass) {
        this.name = name;
        this.typeClass = typeClass;
    }

    public static <T> BlockCapability<T, @Nullable Direction> createSided(Identifier name, Class<T> typeClass) {
        return create(name, typeClass);
    }

    public static <T, C> BlockCapability<T, C> create(Identifier name, Class<T> typeClass) {
        // This stub throws when a name is used twice and takes no context class; NeoForge's create
        // also takes the context class and returns the capability already made for the same name,
        // type and context.
        if (!NAMES.add(name)) {
            throw new IllegalArgumentException("Block capability " + name + " already exists");
        }
        return new BlockCapability<>(name, typeClass);
    }

    public Identifier name() {
        return name;
    }

    public Class<T> typeClass() {
        return typeClass;
    }

    /** Looks the capability up at a position; state and block entity are read from the level when not given. */
    @Nullable
    public T getCapability(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context) {
        if (state == null) {
            state = level.getBlockState(pos);
        }
        boolean blockEntityRead = blockEntity != null;
        for (Entry<T, C> entry : providers) {
            if (entry.blocks != null) {
                if (!entry.blocks.contains(state.getBlock())) {
                    continue;
                }
                if (!blockEntityRead) {
                    blockEntity = level.getBlockEntity(pos);
                    blockEntityRead = true;
                }
                T found = entry.blockProvider.getCapability(level, pos, state, blockEntity, context);
                if (found != null) {
                    return found;
                }
            } else {
                if (!blockEntityRead) {
                    blockEntity = level.getBlockEntity(pos);
                    blockEntityRead = true;
                }
                if (blockEntity != null && blockEntity.getType() == entry.blockEntityType) {
                    T found = entry.blockEntityProvider.getCapability(blockEntity, context);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /** Number of registered providers. */
    public int providerCount() {
        return providers.size();
    }

    void addBlockProvider(IBlockCapabilityProvider<? extends T, C> provider, Set<Block> blocks) {
        providers.add(new Entry<>(blocks, provider, null, null));
    }

    @SuppressWarnings("unchecked")
    <BE extends BlockEntity> void addBlockEntityProvider(BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, ? extends T> provider) {
        providers.add(new Entry<>(null, null, type, (ICapabilityProvider<BlockEntity, C, ? extends T>) provider));
    }

    private record Entry<T, C>(@Nullable Set<Block> blocks,
                               @Nullable IBlockCapabilityProvider<? extends T, C> blockProvider,
                               @Nullable BlockEntityType<?> blockEntityType,
                               @Nullable ICapabilityProvider<BlockEntity, C, ? extends T> blockEntityProvider) {
    }

    @Override
    public String toString() {
        return "BlockCapability[" + name + "]";
    }
}
