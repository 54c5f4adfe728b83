/*
 * Finds the nacelle that a block position belongs to and returns that nacelle's position together
 * with its whole facing-rotated shape. A nacelle block anchors at its own position. An extension
 * block anchors at the master position stored in its block entity and takes the facing from the
 * master's state. Any other block, a missing or wrong block entity, or an invalid master yields
 * null, so callers must handle null.
 */
package BraneFen.world.wind;

import BraneFen.world.block.WindTurbineNacelleBlock;
import BraneFen.world.block.WindTurbineNacelleExtensionBlock;
import BraneFen.world.blockentity.WindTurbineNacelleExtensionBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public record NacelleOutline(BlockPos anchor, VoxelShape shape) {

    @Nullable
    public static NacelleOutline at(BlockGetter level, BlockPos pos, BlockState state) {
        if (state.getBlock() instanceof WindTurbineNacelleBlock) {
            Direction facing = state.getValue(WindTurbineNacelleBlock.FACING);
            return new NacelleOutline(pos, NacelleModelVoxelShapes.shape(facing));
        }
        if (state.getBlock() instanceof WindTurbineNacelleExtensionBlock) {
            BlockEntity be = level.getBlockEntity(pos);
            // Without the extension block entity the master cannot be found, so no outline is
            // produced.
            if (!(be instanceof WindTurbineNacelleExtensionBlockEntity ext)) {
                return null;
            }
            BlockPos master = ext.getMasterPos();
            // BlockPos.ZERO counts as "no master". The master's state must also still be a
            // nacelle, otherwise reading FACING from it below could fail.
            if (master.equals(BlockPos.ZERO)
                    || !WindTurbineStructure.isNacelle(level.getBlockState(master))) {
                return null;
            }
            Direction facing = level.getBlockState(master).getValue(WindTurbineNacelleBlock.FACING);
            return new NacelleOutline(master, NacelleModelVoxelShapes.shape(facing));
        }
        return null;
    }
}
