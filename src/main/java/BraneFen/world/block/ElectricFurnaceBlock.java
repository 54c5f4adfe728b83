package BraneFen.world.block;

import BraneFen.world.blockentity.ElectricFurnaceBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Electric furnace: smelts with FE and a processor. The block entity switches {@link #LIT} while it works; ticking and the menu
 * come from {@link SimpleEntityBlock}.
 */
public class ElectricFurnaceBlock extends SimpleEntityBlock {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public ElectricFurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties, ElectricFurnaceBlockEntity::new);
        registerDefaultState(defaultBlockState().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(LIT);
    }
}
