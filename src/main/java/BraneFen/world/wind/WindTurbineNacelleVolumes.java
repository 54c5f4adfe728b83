/*
 * Fills the cells around a nacelle block with extension blocks that point back to it, and removes
 * them again when the turbine is taken apart. onBlockBreak is the server-side entry: breaking the
 * nacelle clears its extensions, and breaking an extension clears the other extensions and then
 * destroys the nacelle. Ownership is held as the master position in each extension block entity.
 * Removal only touches extensions whose master matches, so a neighbouring turbine's volume is left
 * alone. Cell offsets come from NacelleModelVoxelShapes.cells for the nacelle's facing, and the
 * zero offset is skipped because the nacelle itself occupies it.
 */
package BraneFen.world.wind;

import BraneFen.registry.ModBlocks;
import BraneFen.world.block.WindTurbineNacelleBlock;
import BraneFen.world.blockentity.WindTurbineNacelleExtensionBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

import org.jetbrains.annotations.Nullable;

public final class WindTurbineNacelleVolumes {
    private WindTurbineNacelleVolumes() {}

    /**
     * removeVolumes reads the facing from the block still at the position, so if the nacelle were
     * already gone from the level nothing would be removed.
     */
    public static void onBlockBreak(BreakBlockEvent event) {
        if (!(event.getLevel() instanceof Level level) || level.isClientSide()) {
            return;
        }
        BlockState state = event.getState();
        if (WindTurbineStructure.isNacelle(state)) {
            removeVolumes(level, event.getPos(), null);
            return;
        }
        if (state.is(ModBlocks.WIND_TURBINE_NACELLE_EXTENSION.get())) {
            dismantleFromExtensionBreak(level, event.getPos(), event.getPlayer());
        }
    }

    /**
     * Places an extension at each model cell except the master's own, and records the master in it
     * so later removal can prove ownership.
     */
    public static void placeVolumes(Level level, BlockPos master, Direction facing) {
        if (level.isClientSide()) {
            return;
        }
        Block extensionBlock = ModBlocks.WIND_TURBINE_NACELLE_EXTENSION.get();
        BlockState extensionState = extensionBlock.defaultBlockState();
        for (BlockPos offset : NacelleModelVoxelShapes.cells(facing).keySet()) {
            if (offset.equals(BlockPos.ZERO)) {
                continue;
            }
            BlockPos target = master.offset(offset);
            BlockState there = level.getBlockState(target);
            // A cell already holding this master's extension is left untouched, which makes
            // repeated calls harmless.
            if (there.is(extensionBlock)
                    && level.getBlockEntity(target) instanceof WindTurbineNacelleExtensionBlockEntity ext
                    && master.equals(ext.getMasterPos())) {
                continue;
            }
            // Air and replaceable blocks are overwritten; any other block keeps its cell, and that
            // cell simply gets no extension.
            if (!there.isAir() && !there.canBeReplaced()) {
                continue;
            }
            // Mast and nacelle blocks are never overwritten, even if their state reports itself as
            // replaceable.
            if (WindTurbineStructure.isMast(there) || WindTurbineStructure.isNacelle(there)) {
                continue;
            }
            // These flags send the change to clients at once but leave out neighbour updates.
            level.setBlock(target, extensionState, Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
            // If the block entity is missing or of another type, the extension stays without an
            // owner and removeOwnedExtension will later ignore it.
            if (level.getBlockEntity(target) instanceof WindTurbineNacelleExtensionBlockEntity extension) {
                extension.setMasterPos(master);
            }
        }
    }

    /**
     * skipRemoval leaves one cell alone, namely the extension that is being broken right now and
     * is removed by the break itself.
     */
    public static void removeVolumes(Level level, BlockPos master, @Nullable BlockPos skipRemoval) {
        if (level.isClientSide()) {
            return;
        }
        BlockState masterState = level.getBlockState(master);
        if (!WindTurbineStructure.isNacelle(masterState)) {
            return;
        }
        Direction facing = masterState.getValue(WindTurbineNacelleBlock.FACING);
        for (BlockPos offset : NacelleModelVoxelShapes.cells(facing).keySet()) {
            if (offset.equals(BlockPos.ZERO)) {
                continue;
            }
            BlockPos target = master.offset(offset);
            if (skipRemoval != null && target.equals(skipRemoval)) {
                continue;
            }
            removeOwnedExtension(level, master, target);
        }
    }

    /**
     * An extension whose master is BlockPos.ZERO is treated as having no owner, so nothing is
     * dismantled.
     */
    private static void dismantleFromExtensionBreak(Level level, BlockPos extensionPos, @Nullable Player player) {
        BlockEntity be = level.getBlockEntity(extensionPos);
        if (!(be instanceof WindTurbineNacelleExtensionBlockEntity ext)) {
            return;
        }
        BlockPos master = ext.getMasterPos();
        if (master.equals(BlockPos.ZERO)) {
            return;
        }
        // The other extensions are removed before the nacelle is destroyed, because removeVolumes
        // reads the facing from the nacelle and would do nothing once it is gone.
        removeVolumes(level, master, extensionPos);
        BlockState masterState = level.getBlockState(master);
        if (!WindTurbineStructure.isNacelle(masterState)) {
            return;
        }
        // Loot drops unless a creative (instabuild) player broke the extension; with no player,
        // for example a non-player break, it always drops.
        boolean dropLoot = player == null || !player.getAbilities().instabuild;
        level.destroyBlock(master, dropLoot, player);
    }

    /**
     * Removes the block at pos only if it is an extension, carries the right block entity, and
     * names this master as its owner.
     */
    private static void removeOwnedExtension(Level level, BlockPos master, BlockPos pos) {
        BlockState there = level.getBlockState(pos);
        if (!there.is(ModBlocks.WIND_TURBINE_NACELLE_EXTENSION.get())) {
            return;
        }
        if (!(level.getBlockEntity(pos) instanceof WindTurbineNacelleExtensionBlockEntity ext)) {
            return;
        }
        if (!master.equals(ext.getMasterPos())) {
            return;
        }
        level.removeBlock(pos, false);
    }
}
