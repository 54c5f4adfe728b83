package BraneFen.world.block;

import BraneFen.world.blockentity.ChemicalTreatmentChamberBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Chemical treatment chamber: runs chemical_treatment_chamber recipes. The block entity switches {@link #LIT} while it works; ticking and the menu
 * come from {@link SimpleEntityBlock}.
 */
public class ChemicalTreatmentChamberBlock extends SimpleEntityBlock {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public ChemicalTreatmentChamberBlock(BlockBehaviour.Properties properties) {
        super(properties, ChemicalTreatmentChamberBlockEntity::new);
        registerDefaultState(defaultBlockState().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(LIT);
    }
}
