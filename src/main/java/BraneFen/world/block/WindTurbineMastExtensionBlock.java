/*
 * Invisible filler cells around a mast, each with a `WindTurbineMastExtensionBlockEntity` that
 * records the mast (master) position. Collision, entity-inside and interaction shapes come from
 * the master's collision cell at this cell's offset. Footprint cells, and cells with no valid
 * master, get empty shapes. Extensions whose master is unset or no longer a mast can be replaced
 * by placement, and right-clicks go to the master's menu.
 */
package BraneFen.world.block;

import BraneFen.world.blockentity.WindTurbineMastExtensionBlockEntity;
import BraneFen.world.wind.MastModelVoxelShapes;
import BraneFen.world.wind.MastSection;
import BraneFen.world.wind.WindTurbineInteract;
import BraneFen.world.wind.WindTurbineStructure;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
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
 * Невидимый блок расширения мачты. Форму не хранит: {@link WindTurbineMastExtensionBlockEntity}
 * держит ссылку на мастер, а локальная VoxelShape вычисляется на лету по смещению от мастера
 * и его blockstate.
 */
public class WindTurbineMastExtensionBlock extends Block implements EntityBlock {

    public WindTurbineMastExtensionBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Локальная форма: ячейка коллизии мастера по смещению этой позиции от него;
     * {@code null}, если мастер не задан или уже не мачта.
     */
    private static @Nullable VoxelShape localShape(BlockGetter level, BlockPos pos) {
        // Example: an extension at (10,65,11) whose master is at (10,64,10) gets offset (0,1,1).
        // It uses the master's current section and taper, so the shape follows retapering with no
        // update to the extension.
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof WindTurbineMastExtensionBlockEntity ext) {
            BlockPos master = ext.getMasterPos();
            // A master position equal to `BlockPos.ZERO` is treated as unset.
            if (master.equals(BlockPos.ZERO)) {
                return null;
            }
            BlockState masterState = level.getBlockState(master);
            // This is checked against the block class, so a master of any mast block subclass or
            // profile counts.
            if (!(masterState.getBlock() instanceof WindTurbineMastBlock)) {
                return null;
            }
            BlockPos offset = pos.subtract(master);
            return MastModelVoxelShapes.collisionCell(masterState.getValue(WindTurbineMastBlock.SECTION),
                    masterState.getValue(WindTurbineMastBlock.TAPER), offset);
        }
        return null;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        return true;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline is always empty, while collision and interaction use the master-derived
        // cell.
        return Shapes.empty();
    }

    @Override
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        // Only orphans can be replaced. An extension still tied to a live mast blocks placement,
        // as does one whose block entity is missing.
        if (context.getLevel().getBlockEntity(context.getClickedPos()) instanceof WindTurbineMastExtensionBlockEntity ext) {
            BlockPos master = ext.getMasterPos();
            // Сироту (мастер не задан или мачты на его месте уже нет) можно заменить.
            if (master.equals(BlockPos.ZERO) || !WindTurbineStructure.isMast(context.getLevel().getBlockState(master))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Клетки footprint мачты коллизии не дают.
        if (WindTurbineStructure.isMastFootprintCell(level, pos)) {
            return Shapes.empty();
        }
        VoxelShape shape = localShape(level, pos);
        return shape != null ? shape : Shapes.empty();
    }

    @Override
    protected VoxelShape getEntityInsideCollisionShape(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        // The same footprint exclusion and master lookup as `getCollisionShape`, so entities
        // inside the cell see the same shape they collide with.
        if (WindTurbineStructure.isMastFootprintCell(level, pos)) {
            return Shapes.empty();
        }
        VoxelShape shape = localShape(level, pos);
        return shape != null ? shape : Shapes.empty();
    }

    @Override
    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        if (WindTurbineStructure.isMastFootprintCell(level, pos)) {
            return Shapes.empty();
        }
        VoxelShape shape = localShape(level, pos);
        return shape != null ? shape : Shapes.empty();
    }

    @Override
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every extension gets a block entity, and `localShape`, `canBeReplaced` and the click
        // delegation all depend on it.
        return new WindTurbineMastExtensionBlockEntity(pos, state);
    }

    /** Делегирует ПКМ на мачту-мастер. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        // With no master set, or no extension block entity, the click passes on to default
        // handling.
        if (level.getBlockEntity(pos) instanceof WindTurbineMastExtensionBlockEntity ext
                && !ext.getMasterPos().equals(BlockPos.ZERO)) {
            return WindTurbineInteract.openMenu(level, ext.getMasterPos(), player);
        }
        return InteractionResult.PASS;
    }
}
