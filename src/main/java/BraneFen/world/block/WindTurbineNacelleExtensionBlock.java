/*
 * Invisible block that fills one cell of a nacelle model's volume. Its block entity stores the
 * nacelle's position, and BlockPos.ZERO means no master is set. Outline and collision shapes are
 * taken from the master nacelle's model cell at this block's offset; the visual shape is always
 * empty. The block can only be replaced once it is orphaned, and a click is passed on to the
 * master's turbine menu.
 */
package BraneFen.world.block;

import BraneFen.world.blockentity.WindTurbineNacelleExtensionBlockEntity;
import BraneFen.world.wind.NacelleModelVoxelShapes;
import BraneFen.world.wind.WindTurbineInteract;
import BraneFen.world.wind.WindTurbineStructure;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Invisible cell of a nacelle's model volume. {@link WindTurbineNacelleExtensionBlockEntity}
 * points at the nacelle, and the shape is that nacelle's model cell at this offset.
 */
public class WindTurbineNacelleExtensionBlock extends Block implements EntityBlock {
    public WindTurbineNacelleExtensionBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Empty when no master is set or the master is no longer a nacelle. */
    private static VoxelShape localShape(BlockGetter level, BlockPos pos) {
        // A missing or different block entity leaves the cell with an empty shape.
        if (level.getBlockEntity(pos) instanceof WindTurbineNacelleExtensionBlockEntity ext) {
            BlockPos master = ext.getMasterPos();
            // BlockPos.ZERO is the unset marker, so this check comes before any lookup at the
            // master position.
            if (master.equals(BlockPos.ZERO)) {
                return Shapes.empty();
            }
            BlockState masterState = level.getBlockState(master);
            // The master position may now hold another block after the nacelle was broken; its
            // FACING would then be unreadable, so the shape is empty.
            if (!(masterState.getBlock() instanceof WindTurbineNacelleBlock)) {
                return Shapes.empty();
            }
            // The offset is relative to the master. For example, a master at (10, 64, 10) and this
            // cell at (11, 65, 10) give an offset of (1, 1, 0), which is looked up under the
            // master's facing.
            return NacelleModelVoxelShapes.cell(masterState.getValue(WindTurbineNacelleBlock.FACING), pos.subtract(master));
        }
        return Shapes.empty();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Nothing is drawn here; the nacelle's own model covers this cell.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        // Light from the sky passes through, as it does for the nacelle itself.
        return true;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return localShape(level, pos);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The collision shape matches the outline, so entities bump into the visible part of the
        // model in this cell.
        return localShape(level, pos);
    }

    @Override
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The visual shape stays empty whatever the master is.
        return Shapes.empty();
    }

    @Override
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        // Only an orphan (no master, or no nacelle at the master any more) can be replaced.
        if (context.getLevel().getBlockEntity(context.getClickedPos()) instanceof WindTurbineNacelleExtensionBlockEntity ext) {
            BlockPos master = ext.getMasterPos();
            // Orphaned cells (unset master, or no nacelle at the master position) can be placed
            // over. Cells of a live nacelle cannot.
            return master.equals(BlockPos.ZERO) || !WindTurbineStructure.isNacelle(context.getLevel().getBlockState(master));
        }
        // Without the block entity there is no master to check, so the cell is never replaceable.
        return false;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WindTurbineNacelleExtensionBlockEntity(pos, state);
    }

    /** Clicks go to the nacelle's turbine menu. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (level.getBlockEntity(pos) instanceof WindTurbineNacelleExtensionBlockEntity ext
                && !ext.getMasterPos().equals(BlockPos.ZERO)) {
            // The menu is opened at the master's position, so every cell leads to the same
            // turbine.
            return WindTurbineInteract.openMenu(level, ext.getMasterPos(), player);
        }
        // An unset master gives PASS.
        return InteractionResult.PASS;
    }
}
