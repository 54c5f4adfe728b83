/*
 * Defines a cauldron holding resin at levels 1 to 10, plus a separate paper value that is none,
 * soaking or ready. The level decides both fullness and the drawn fluid height: getContentHeight
 * turns fluidTopPixel's pixel count into a block fraction. Picking the block gives a plain
 * cauldron item.
 */
package BraneFen.world.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.AbstractCauldronBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ResinCauldronBlock extends AbstractCauldronBlock {
    public static final int MIN_LEVEL = 1;
    public static final int MAX_LEVEL = 10;
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", MIN_LEVEL, MAX_LEVEL);

    /** Paper strip state: none, soaking or ready. */
    public static final IntegerProperty PAPER = IntegerProperty.create("paper", 0, 2);
    public static final int PAPER_NONE = 0;
    public static final int PAPER_SOAKING = 1;
    public static final int PAPER_READY = 2;

    public ResinCauldronBlock(BlockBehaviour.Properties properties) {
        super(properties, new CauldronInteraction.Dispatcher());
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(LEVEL, MIN_LEVEL)
                .setValue(PAPER, PAPER_NONE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(new Property[]{LEVEL, PAPER});
    }

    @Override
    public boolean isFull(BlockState state) {
        // Only level 10 counts as full.
        return state.getValue(LEVEL) >= MAX_LEVEL;
    }

    @Override
    protected double getContentHeight(BlockState state) {
        int value = state.getValue(LEVEL);
        // Dividing by 16 turns the pixel count into a fraction of one block.
        return fluidTopPixel(value) / 16.0D;
    }

    /**
     * Pixel height of the fluid top for a cauldron level (also used by {@link #getContentHeight}).
     */
    public static int fluidTopPixel(int cauldronLevel) {
        // Levels outside 1..10 are pulled to the nearest end, so any input gives a valid height.
        int clamped = Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, cauldronLevel));
        // This rounds 11 * level / 10 up, then adds a 4-pixel floor. Level 1 gives 4 + 20/10 = 6,
        // level 5 gives 4 + 64/10 = 10, and level 10 gives 4 + 119/10 = 15, so the fluid top stays
        // between pixel 6 and pixel 15.
        return 4 + (11 * clamped + MAX_LEVEL - 1) / MAX_LEVEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        // The pick-block item is the vanilla cauldron, not a resin-specific item.
        return new ItemStack(Blocks.CAULDRON);
    }
}
