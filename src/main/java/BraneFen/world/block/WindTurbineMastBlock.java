/*
 * A vertical wind-turbine mast built from stacked blocks of one type, whose `SECTION` (BASE,
 * MIDDLE or TOP) and `TAPER` (0..7) are set from each block's height in its column. Placement,
 * neighbour changes and removal all call `refreshColumn`, which walks up from the base and
 * rewrites section and taper for the whole stack. They also re-place or clear the surrounding
 * extension volumes through `WindTurbineMastVolumes` and ask the controller found by
 * `WindTurbineStructure.findController` to revalidate. Only a BASE block holds the
 * `WindTurbineControllerBlockEntity` and gets a server ticker. Shapes come from
 * `MastModelVoxelShapes`, and lighting overrides keep the thin mast from shading anything.
 */
package BraneFen.world.block;

import BraneFen.registry.ModBlockEntities;
import BraneFen.world.blockentity.TickingBlockEntity;
import BraneFen.world.blockentity.WindTurbineControllerBlockEntity;
import BraneFen.world.energy.EnergyNetworkEngine;
import BraneFen.world.wind.MastModelVoxelShapes;
import BraneFen.world.wind.MastSection;
import BraneFen.world.wind.MastTaperProfile;
import BraneFen.world.wind.WindTurbineInteract;
import BraneFen.world.wind.WindTurbineMastVolumes;
import BraneFen.world.wind.WindTurbineStructure;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Один блок мачты. Конфигурацию задаёт blockstate {@link #SECTION} (роль) и {@link #TAPER}
 * (ступень сужения 0..7).
 */
public class WindTurbineMastBlock extends Block implements EntityBlock {
    public static final EnumProperty<MastSection> SECTION = EnumProperty.create("section", MastSection.class);
    /**
     * The property range and `TAPER_MAX` must stay equal, because `TAPER_MAX + 1` sizes the shape
     * arrays and caps the taper formula in `refreshColumn`.
     */
    public static final IntegerProperty TAPER = IntegerProperty.create("taper", 0, 7);
    public static final int TAPER_MAX = 7;

    private final MastTaperProfile profile;
    /**
     * These are filled once per block instance in the constructor and indexed directly by the
     * `TAPER` value, so outline lookups never build a shape.
     */
    private final VoxelShape[] shapesMiddle = new VoxelShape[TAPER_MAX + 1];
    private final VoxelShape[] shapesBase = new VoxelShape[TAPER_MAX + 1];
    private final VoxelShape[] shapesTop = new VoxelShape[TAPER_MAX + 1];

    public WindTurbineMastBlock(BlockBehaviour.Properties properties, MastTaperProfile profile) {
        super(properties);
        this.profile = profile;
        for (int t = 0; t <= TAPER_MAX; t++) {
            this.shapesMiddle[t] = MastModelVoxelShapes.shape(MastSection.MIDDLE, t);
            this.shapesBase[t] = MastModelVoxelShapes.shape(MastSection.BASE, t);
            this.shapesTop[t] = MastModelVoxelShapes.shape(MastSection.TOP, t);
        }
        this.registerDefaultState(this.defaultBlockState()
                .setValue(SECTION, MastSection.MIDDLE)
                .setValue(TAPER, 0));
    }

    public MastTaperProfile profile() {
        return this.profile;
    }

    /**
     * The `TAPER` property can only hold 0..7, so the array index is always in bounds, and the
     * switch covers all three sections.
     */
    private VoxelShape shapeFor(BlockState state) {
        int taper = state.getValue(TAPER);
        return switch (state.getValue(SECTION)) {
            case BASE -> this.shapesBase[taper];
            case MIDDLE -> this.shapesMiddle[taper];
            case TOP -> this.shapesTop[taper];
        };
    }

    /**
     * This is rebuilt on every call with offset `BlockPos.ZERO`, meaning the collision cell at the
     * mast's own position; extension blocks call the same helper with their non-zero offset from
     * the mast.
     */
    private VoxelShape collisionFor(BlockState state) {
        int taper = state.getValue(TAPER);
        MastSection section = state.getValue(SECTION);
        return MastModelVoxelShapes.collisionCell(section, taper, BlockPos.ZERO);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SECTION, TAPER);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos below = context.getClickedPos().below();
        BlockState belowState = level.getBlockState(below);
        if (belowState.is(this)) {
            return this.defaultBlockState().setValue(SECTION, MastSection.TOP).setValue(TAPER, TAPER_MAX);
        }
        if (WindTurbineStructure.isSolidSupport(level, below) && !WindTurbineStructure.isMast(belowState)) {
            return this.defaultBlockState().setValue(SECTION, MastSection.BASE).setValue(TAPER, 0);
        }
        return null;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        BlockState belowState = level.getBlockState(below);
        if (state.getValue(SECTION) == MastSection.BASE) {
            return WindTurbineStructure.isSolidSupport(level, below) && !WindTurbineStructure.isMast(belowState);
        }
        return belowState.is(this);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        if (!level.isClientSide()) {
            // The cell is cleared first and the footprint cleared from the base, then the column
            // is refreshed, so `placeVolumes` runs against the new section and taper.
            WindTurbineMastVolumes.clearStackCell(level, pos);
            BlockPos base = WindTurbineStructure.findBaseFrom(level, pos);
            if (base != null) {
                WindTurbineMastVolumes.clearColumnFootprint(level, base);
            }
            refreshColumn(level, pos);
            WindTurbineMastVolumes.placeVolumes(level, pos);
            notifyController(level, pos);
            // The state is read again here because `refreshColumn` may have rewritten this block's
            // section, so the `state` argument can be stale.
            if (level.getBlockState(pos).getValue(SECTION) == MastSection.BASE) {
                level.invalidateCapabilities(pos);
                EnergyNetworkEngine.invalidateAround(level, pos);
            }
        }
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
            @Nullable Orientation orientation, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, orientation, movedByPiston);
        if (level.isClientSide()) {
            return;
        }
        if (!state.canSurvive(level, pos)) {
            // Breaking with drops sends its own neighbour updates, so an unsupported column comes
            // apart block by block from the break upwards.
            level.destroyBlock(pos, true);
            return;
        }
        refreshColumn(level, pos);
        BlockPos base = WindTurbineStructure.findBaseFrom(level, pos);
        if (base != null) {
            WindTurbineMastVolumes.clearColumnFootprint(level, base);
        }
        notifyController(level, pos);
        if (level.getBlockState(pos).getValue(SECTION) == MastSection.BASE) {
            level.invalidateCapabilities(pos);
            EnergyNetworkEngine.invalidateAround(level, pos);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // Extension volumes are removed using the state the block had before it was removed.
        WindTurbineMastVolumes.removeVolumes(level, pos, state, null);
        if (state.getValue(SECTION) == MastSection.BASE) {
            // When the base goes, extensions are cleared for two cells more than the largest mast
            // height.
            WindTurbineMastVolumes.clearAllExtensionsAroundColumn(level, pos,
                    WindTurbineStructure.maxMastHeight() + 2);
        }
        // `pos` no longer holds a mast here, so `refreshColumn` finds the mast type from the block
        // below or above, and the two remaining halves are refreshed separately.
        refreshColumn(level, pos.below());
        refreshColumn(level, pos.above());
        notifyController(level, pos.below());
        notifyController(level, pos.above());
    }

    /**
     * Пересчитывает роли/тейпер всей мачтовой колонны, проходящей через {@code anyPos}.
     * Берёт тип мачты у блока по {@code anyPos} или у уцелевшего соседа — поэтому работает даже
     * когда разрушаемый блок уже снят (и {@code anyPos} теперь воздух/чужой).
     */
    private static void refreshColumn(Level level, BlockPos anyPos) {
        if (level.isClientSide()) {
            return;
        }
        // Колонну не трогаем, пока сервер на паузе, остановлен или в мире нет игроков.
        if (level instanceof ServerLevel serverLevel) {
            MinecraftServer server = serverLevel.getServer();
            if (server.isPaused() || server.isStopped() || !server.isRunning() || serverLevel.players().isEmpty()) {
                return;
            }
        }
        BlockState here = level.getBlockState(anyPos);
        // The mast type is taken from `anyPos`, then from below, then from above. This lets
        // callers pass a position that was just emptied.
        var mastType = WindTurbineStructure.isMast(here) ? here.getBlock()
                : WindTurbineStructure.isMast(level.getBlockState(anyPos.below())) ? level.getBlockState(anyPos.below()).getBlock()
                : WindTurbineStructure.isMast(level.getBlockState(anyPos.above())) ? level.getBlockState(anyPos.above()).getBlock() : null;
        if (mastType == null) {
            return;
        }
        BlockPos base = WindTurbineStructure.findBaseFrom(level, anyPos);
        if (base == null) {
            // Колонна не найдена (обрубок/фрагмент) — обновляем только этот блок.
            refreshLone(level, anyPos, mastType);
            return;
        }
        int count = WindTurbineStructure.mastCountFromBase(level, base);
        if (count <= 0) {
            return;
        }
        // The loop stops at the first block of another type. Blocks from there up to `count` are
        // left as they are.
        for (int i = 0; i < count; i++) {
            BlockPos p = base.above(i);
            BlockState state = level.getBlockState(p);
            if (!state.is(mastType)) {
                break;
            }
            MastSection section = i == 0 ? MastSection.BASE : i == count - 1 ? MastSection.TOP : MastSection.MIDDLE;
            // Worked example for a count of 5. With i from 0 to 4, the taper is i*7/4 in integer
            // division, giving 0, 1, 3, 5, 7, and the sections are BASE, MIDDLE, MIDDLE, MIDDLE,
            // TOP. A single block has count 1, so i == 0 is checked first and it is BASE with
            // taper 0.
            int taper = count <= 1 ? 0 : Mth.clamp(i * TAPER_MAX / (count - 1), 0, TAPER_MAX);
            BlockState wanted = state.setValue(SECTION, section).setValue(TAPER, taper);
            if (!wanted.equals(state)) {
                // `UPDATE_CLIENTS` alone leaves out the neighbour-update flag. So this rewrite
                // sends clients the new state but does not call `neighborChanged` on adjacent
                // blocks.
                level.setBlock(p, wanted, Block.UPDATE_CLIENTS);
            }
            // Volumes are placed for every block walked, even when its state did not change.
            WindTurbineMastVolumes.placeVolumes(level, p);
        }
    }

    /**
     * Обновляет роль одного блока мачты, когда его родительская колонна не находится
     * (обрубок или фрагмент после разлома). Роль — по наличию мачты выше, тейпер не меняется.
     */
    private static void refreshLone(Level level, BlockPos pos, Block mastType) {
        BlockState state = level.getBlockState(pos);
        if (!state.is(mastType)) {
            return;
        }
        // Блок с ролью BASE оставляем как есть.
        MastSection current = state.getValue(SECTION);
        if (current == MastSection.BASE) {
            return;
        }
        // Only the block directly above decides the role; the taper stays as it was.
        boolean mastAbove = level.getBlockState(pos.above()).is(mastType);
        MastSection wanted = mastAbove ? MastSection.MIDDLE : MastSection.TOP;
        if (wanted != current) {
            level.setBlock(pos, state.setValue(SECTION, wanted), Block.UPDATE_CLIENTS);
        }
    }

    private static void notifyController(Level level, BlockPos pos) {
        // When no controller is found, nothing happens.
        WindTurbineControllerBlockEntity controller = WindTurbineStructure.findController(level, pos);
        if (controller != null) {
            controller.scheduleRevalidation();
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return this.shapeFor(state);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return this.collisionFor(state);
    }

    @Override
    protected VoxelShape getEntityInsideCollisionShape(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return this.collisionFor(state);
    }

    @Override
    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // Клик/прицел берётся по той же форме, что и сам корпус.
        return this.shapeFor(state);
    }

    @Override
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return this.shapeFor(state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /**
     * Taken together, the next overrides stop the mast from blocking or dimming light: no light
     * occlusion, skylight passes through, no dampening and full shade brightness.
     */
    @Override
    protected boolean useShapeForLightOcclusion(BlockState state) {
        return false;
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state) {
        return Shapes.empty();
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        return true;
    }

    @Override
    protected int getLightDampening(BlockState state) {
        return 0;
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0f;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only BASE gets a block entity, so the controller always sits at the bottom of the
        // column.
        if (state.getValue(SECTION) != MastSection.BASE) {
            return null;
        }
        return new WindTurbineControllerBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is server-side only and only for BASE. It also checks that the requested type
        // is the controller type, so no ticker is bound to a block entity of another type.
        if (level.isClientSide() || state.getValue(SECTION) != MastSection.BASE) {
            return null;
        }
        if (type != ModBlockEntities.WIND_TURBINE_CONTROLLER.get()) {
            return null;
        }
        return (lvl, blockPos, blockState, be) -> {
            if (be instanceof TickingBlockEntity ticking) {
                ticking.serverTick();
            }
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        // Right-clicking any mast block opens the menu for this position;
        // `WindTurbineInteract.openMenu` decides what that means.
        return openController(level, pos, player);
    }

    private static InteractionResult openController(Level level, BlockPos pos, Player player) {
        return WindTurbineInteract.openMenu(level, pos, player);
    }
}
