package BraneFen.world.block;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Base for machine blocks with Blockbench models. Built on {@link SimpleEntityBlock}; the block does not occlude light, lets skylight through,
 * has no full collision block and an empty occlusion shape.
 */
public class BlockbenchMachineBlock extends SimpleEntityBlock {
    public BlockbenchMachineBlock(BlockBehaviour.Properties properties, BiFunction<BlockPos, BlockState, BlockEntity> blockEntityFactory) {
        super(properties, blockEntityFactory);
    }

    /**
     * The model does not fill the cube, so lighting ignores its shape and the block does not block
     * light.
     */
    @Override
    protected boolean useShapeForLightOcclusion(BlockState state) {
        return false;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        return true;
    }

    @Override
    protected boolean isCollisionShapeFullBlock(BlockState state, BlockGetter level, BlockPos pos) {
        // Reports a non-full collision box to checks that ask for one.
        return false;
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state) {
        // An empty occlusion shape keeps neighbours from culling the faces that touch this block.
        return Shapes.empty();
    }
}
