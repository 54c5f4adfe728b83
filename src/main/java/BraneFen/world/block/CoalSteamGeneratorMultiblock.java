/*
 * Keeps the extension blocks around a coal steam generator master in step with the world. It
 * places them at five offsets rotated to the master's facing and, when the master reports a steam
 * assembly, along a two-step steam line toward the alternator and a three-high chimney column on
 * the opposite side. Each extension's block entity stores its master position, and every removal
 * path deletes only extensions whose stored master equals the master in question. Block-break
 * events drive the teardown: breaking the master clears its extensions, and breaking an extension
 * brings down its master. placeExtensions returns early unless the master block is already in the
 * world.
 */
package BraneFen.world.block;

import BraneFen.registry.ModBlocks;
import BraneFen.world.blockentity.CoalSteamGeneratorBlockEntity;
import BraneFen.world.blockentity.CoalSteamGeneratorExtensionBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Static helpers only; all state lives in the level and in the extension block entities' stored
 * master positions.
 */
public final class CoalSteamGeneratorMultiblock {
    /** Extension offsets relative to a {@link Direction#NORTH}-facing master. */
    private static final BlockPos[] EXTENSION_OFFSETS_NORTH = {
            new BlockPos(0, 1, 0),
            new BlockPos(0, 0, -1),
            new BlockPos(0, 1, -1),
            new BlockPos(0, 0, 1),
            new BlockPos(0, 1, 1)
    };

    private CoalSteamGeneratorMultiblock() {
    }

    public static void onBlockBreak(BreakBlockEvent event) {
        // Runs only on the server side; client levels and non-Level accessors are ignored.
        if (!(event.getLevel() instanceof Level level) || level.isClientSide()) {
            return;
        }

        BlockState state = event.getState();
        if (state.is(ModBlocks.COAL_STEAM_GENERATOR.get())) {
            // No skip position is needed, because the master itself is the block being broken.
            removeExtensions(level, event.getPos(), state.getValue(SimpleEntityBlock.FACING), null);
            return;
        }

        if (state.is(ModBlocks.COAL_STEAM_GENERATOR_EXTENSION.get())) {
            dismantleFromExtensionBreak(level, event.getPos(), event.getPlayer());
        }
    }

    /**
     * Breaking an extension takes down its master; the broken extension itself is skipped
     * when the other extensions are removed.
     */
    private static void dismantleFromExtensionBreak(Level level, BlockPos extensionPos, @Nullable Player player) {
        // Only an extension block entity can name a master, so any other block entity ends the
        // teardown here.
        BlockEntity be = level.getBlockEntity(extensionPos);
        if (!(be instanceof CoalSteamGeneratorExtensionBlockEntity ext)) {
            return;
        }
        BlockPos masterPos = ext.getMasterPos();
        // A master position equal to BlockPos.ZERO counts as unset, so nothing else is removed.
        if (masterPos.equals(BlockPos.ZERO)) {
            return;
        }
        BlockState masterState = level.getBlockState(masterPos);
        // Assembly masters hand the whole teardown to SteamGeneratorMultiblock and return before
        // the plain path below runs.
        if (masterState.is(ModBlocks.COAL_STEAM_GENERATOR.get())
                && level.getBlockEntity(masterPos) instanceof CoalSteamGeneratorBlockEntity coal
                && coal.isSteamMultiblockAssembly()) {
            SteamGeneratorMultiblock.dismantleCoalAssembly(level, masterPos, player);
            return;
        }
        // If the stored position no longer holds a generator, the remaining extensions are left
        // alone.
        if (!masterState.is(ModBlocks.COAL_STEAM_GENERATOR.get())) {
            return;
        }
        Direction facing = masterState.getValue(SimpleEntityBlock.FACING);
        // The broken extension is skipped because the event is already removing it.
        removeExtensions(level, masterPos, facing, extensionPos);
        // Loot drops for a null player or a non-creative player; a player with instabuild gets no
        // drops.
        boolean dropLoot = player == null || !player.getAbilities().instabuild;
        level.destroyBlock(masterPos, dropLoot, player);
    }

    /**
     * Each facing is a further quarter turn around the y axis. For example, the north offset
     * (0,0,-1) becomes (1,0,0) for EAST, (0,0,1) for SOUTH and (-1,0,0) for WEST. UP and DOWN
     * return the offset unchanged.
     */
    public static BlockPos rotateFromNorthOffset(BlockPos offset, Direction facing) {
        int x = offset.getX();
        int z = offset.getZ();
        int y = offset.getY();

        return switch (facing) {
            case NORTH -> new BlockPos(x, y, z);
            case EAST -> new BlockPos(-z, y, x);
            case SOUTH -> new BlockPos(-x, y, -z);
            case WEST -> new BlockPos(z, y, -x);
            default -> offset;
        };
    }

    @Nullable
    public static BlockPos findMasterPosForExtension(Level level, BlockPos extensionPos) {
        if (!level.getBlockState(extensionPos).is(ModBlocks.COAL_STEAM_GENERATOR_EXTENSION.get())) {
            return null;
        }

        // The search box spans 9×7×9 cells centred on the extension. The first generator in
        // iteration order whose cell layout covers the extension wins, whatever master the
        // extension's block entity stores.
        BlockPos searchMin = extensionPos.offset(-4, -3, -4);
        BlockPos searchMax = extensionPos.offset(4, 3, 4);
        for (BlockPos candidate : BlockPos.betweenClosed(searchMin, searchMax)) {
            if (!level.getBlockState(candidate).is(ModBlocks.COAL_STEAM_GENERATOR.get())) {
                continue;
            }
            Direction facing = level.getBlockState(candidate).getValue(SimpleEntityBlock.FACING);
            if (isOwnedExtensionCell(level, candidate, facing, extensionPos)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * This check uses geometry only: the five rotated offsets, plus the steam-line and chimney
     * cells for all four horizontal directions, whether or not the master is an assembly.
     */
    private static boolean isOwnedExtensionCell(Level level, BlockPos masterPos, Direction facing, BlockPos target) {
        for (BlockPos offset : EXTENSION_OFFSETS_NORTH) {
            if (masterPos.offset(rotateFromNorthOffset(offset, facing)).equals(target)) {
                return true;
            }
        }
        for (Direction toward : Direction.Plane.HORIZONTAL) {
            if (isAssemblySteamLineCell(masterPos, toward, target)) {
                return true;
            }
        }
        return false;
    }

    public static void placeExtensions(Level level, BlockPos masterPos, Direction facing) {
        BlockState master = level.getBlockState(masterPos);
        if (!master.is(ModBlocks.COAL_STEAM_GENERATOR.get())) {
            return;
        }

        BlockEntity masterBe = level.getBlockEntity(masterPos);
        Direction towardAlternator = null;
        // towardAlternator stays null unless the master is an assembly, so every assembly-only
        // step below is skipped for a plain generator.
        if (masterBe instanceof CoalSteamGeneratorBlockEntity coal && coal.isSteamMultiblockAssembly()) {
            towardAlternator = coal.getSteamLineTowardAlternator();
        }

        if (towardAlternator != null) {
            // These steps clear this master's own extensions above the energy port and on the two
            // ground cells behind the master. The chimney-base cell among them is placed again at
            // the end of this method.
            removeOwnedExtension(level, masterPos, masterPos.relative(towardAlternator, 2).above());
            removeOwnedExtension(level, masterPos, masterPos.relative(towardAlternator.getOpposite(), 1));
            removeOwnedExtension(level, masterPos, masterPos.relative(towardAlternator.getOpposite(), 2));
        }

        Block extensionBlock = ModBlocks.COAL_STEAM_GENERATOR_EXTENSION.get();
        BlockState extensionState = extensionBlock.defaultBlockState();
        for (BlockPos offset : EXTENSION_OFFSETS_NORTH) {
            BlockPos rel = rotateFromNorthOffset(offset, facing);
            BlockPos target = masterPos.offset(rel);
            BlockState there = level.getBlockState(target);

            // Rotated offsets that fall on steam-line or chimney cells are not placed by this
            // loop. The only such cell removed is the one above the energy port; the assembly
            // placements below handle the others.
            if (towardAlternator != null && isAssemblySteamLineCell(masterPos, towardAlternator, target)) {
                if (shouldStripAssemblySteamLineExtension(masterPos, towardAlternator, target)) {
                    removeOwnedExtension(level, masterPos, target);
                }
                continue;
            }

            if (there.is(extensionBlock)) {
                // Existing extensions are left in place, whichever master owns them.
                continue;
            } else if (!there.isAir() && !there.canBeReplaced()) {
                // Solid, non-replaceable blocks are never overwritten; that cell simply stays
                // without an extension.
                continue;
            }

            // With UPDATE_CLIENTS | UPDATE_IMMEDIATE, clients are told but neighbors get
            // no block update.
            level.setBlock(target, extensionState, Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
            // The master position is written after setBlock, so the new block entity exists;
            // without it the extension would count as unowned and no removal would touch it.
            if (level.getBlockEntity(target) instanceof CoalSteamGeneratorExtensionBlockEntity ext) {
                ext.setMasterPos(masterPos);
            }
        }

        // Assembly cells are placed after the regular ones, so they can fill cells that this loop
        // skipped.
        if (masterBe instanceof CoalSteamGeneratorBlockEntity coal && coal.isSteamMultiblockAssembly()
                && coal.getSteamLineTowardAlternator() != null) {
            placeAlternatorClickExtension(level, masterPos, coal.getSteamLineTowardAlternator());
            placeAlternatorEnergyExtension(level, masterPos, coal.getSteamLineTowardAlternator());
            placeSteamChimneyFluidExtension(level, masterPos, coal.getSteamLineTowardAlternator());
            placeSteamTurbineVolumeExtension(level, masterPos, coal.getSteamLineTowardAlternator());
            placeSteamChimneyVolumeExtension(level, masterPos, coal.getSteamLineTowardAlternator());
        }
    }

    private static BlockPos chimneyColumnBase(BlockPos master, Direction towardAlternator) {
        // One block from the master on the side away from the alternator.
        return master.relative(towardAlternator.getOpposite(), 1);
    }

    /**
     * heightIndex 0, 1 and 2 give the chimney base and the two cells above it.
     */
    private static BlockPos chimneyColumnCell(BlockPos master, Direction towardAlternator, int heightIndex) {
        return chimneyColumnBase(master, towardAlternator).above(heightIndex);
    }

    private static boolean isChimneyColumnCell(BlockPos master, Direction towardAlternator, BlockPos target) {
        for (int i = 0; i < 3; i++) {
            if (target.equals(chimneyColumnCell(master, towardAlternator, i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Master (0,64,0) facing the alternator EAST gives (1,64,0), (1,65,0), (2,64,0), (2,65,0) and
     * the chimney cells (-1,64..66,0).
     */
    private static boolean isAssemblySteamLineCell(BlockPos master, Direction towardAlternator, BlockPos target) {
        for (int step = 1; step <= 2; step++) {
            BlockPos column = master.relative(towardAlternator, step);
            if (target.equals(column) || target.equals(column.above())) {
                return true;
            }
        }
        return isChimneyColumnCell(master, towardAlternator, target);
    }

    /**
     * The master+1 cells, the master+2 ground cell and the chimney column are kept; only the cell
     * above the energy port is stripped.
     */
    private static boolean shouldStripAssemblySteamLineExtension(BlockPos master, Direction towardAlternator, BlockPos target) {
        // Every cell except energyPort.above() returns false.
        BlockPos step1 = master.relative(towardAlternator, 1);
        BlockPos energyPort = master.relative(towardAlternator, 2);
        if (!target.equals(step1)
                && !target.equals(step1.above())
                && !target.equals(energyPort)
                && !isChimneyColumnCell(master, towardAlternator, target)) {
            return target.equals(energyPort.above());
        }
        return false;
    }

    /** master+1 ground: the alternator's click target. */
    public static void placeAlternatorClickExtension(Level level, BlockPos masterPos, Direction towardAlternator) {
        placeOwnedExtension(level, masterPos, masterPos.relative(towardAlternator, 1));
    }

    /** master+2 ground: the alternator's energy port. */
    public static void placeAlternatorEnergyExtension(Level level, BlockPos masterPos, Direction towardAlternator) {
        placeOwnedExtension(level, masterPos, masterPos.relative(towardAlternator, 2));
    }

    /** master+1 upper: steam turbine volume. */
    public static void placeSteamTurbineVolumeExtension(Level level, BlockPos masterPos, Direction towardAlternator) {
        placeOwnedExtension(level, masterPos, masterPos.relative(towardAlternator, 1).above());
    }

    /** Three-high chimney column on the side away from the alternator. */
    public static void placeSteamChimneyVolumeExtension(Level level, BlockPos masterPos, Direction towardAlternator) {
        for (int i = 0; i < 3; i++) {
            placeOwnedExtension(level, masterPos, chimneyColumnCell(masterPos, towardAlternator, i));
        }
    }

    /** Places nothing. */
    public static void placeSteamChimneyFluidExtension(Level level, BlockPos masterPos, Direction towardAlternator) {
    }

    /**
     * An extension already owned by this master is left as is. Otherwise a block is placed only
     * where the current state is air or reports canBeReplaced.
     */
    private static void placeOwnedExtension(Level level, BlockPos masterPos, BlockPos target) {
        Block extensionBlock = ModBlocks.COAL_STEAM_GENERATOR_EXTENSION.get();
        BlockState there = level.getBlockState(target);
        if (there.is(extensionBlock)
                && level.getBlockEntity(target) instanceof CoalSteamGeneratorExtensionBlockEntity ext
                && masterPos.equals(ext.getMasterPos())) {
            return;
        }
        if (there.isAir() || there.canBeReplaced()) {
            level.setBlock(target, extensionBlock.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
            if (level.getBlockEntity(target) instanceof CoalSteamGeneratorExtensionBlockEntity ext) {
                ext.setMasterPos(masterPos);
            }
        }
    }

    /** Removes the steam line, chimney column and nearby companion extensions owned by this master. */
    public static void removeSteamAssemblyPortExtensions(Level level, BlockPos masterPos, Direction towardAlternator) {
        // Steps 1 and 2 each cover the ground cell and the cell above it.
        removeSteamLineExtensions(level, masterPos, towardAlternator, 1, 1);
        removeSteamLineExtensions(level, masterPos, towardAlternator, 2, 2);
        // Distance 0 is the master's own cell.
        removeOwnedExtension(level, masterPos, masterPos.relative(towardAlternator.getOpposite(), 0));
        removeOwnedExtension(level, masterPos, masterPos.relative(towardAlternator.getOpposite(), 1));
        removeOwnedExtension(level, masterPos, masterPos.relative(towardAlternator.getOpposite(), 2));
        for (int i = 0; i < 3; i++) {
            removeOwnedExtension(level, masterPos, chimneyColumnCell(masterPos, towardAlternator, i));
        }
    }

    /**
     * removeBlock drops no items, and extensions owned by another master are kept.
     */
    private static void removeOwnedExtension(Level level, BlockPos masterPos, BlockPos pos) {
        BlockState there = level.getBlockState(pos);
        if (!there.is(ModBlocks.COAL_STEAM_GENERATOR_EXTENSION.get())) {
            return;
        }
        if (level.getBlockEntity(pos) instanceof CoalSteamGeneratorExtensionBlockEntity ext
                && masterPos.equals(ext.getMasterPos())) {
            level.removeBlock(pos, false);
        }
    }

    /**
     * Covers steps 1 through 2.
     */
    public static void removeSteamLineExtensions(Level level, BlockPos masterPos, Direction towardAlternator) {
        removeSteamLineExtensions(level, masterPos, towardAlternator, 1, 2);
    }

    public static void removeSteamLineExtensions(Level level, BlockPos masterPos, Direction towardAlternator, int fromStep, int toStep) {
        // If fromStep is greater than toStep, the loop does not run.
        for (int step = fromStep; step <= toStep; step++) {
            for (BlockPos pos : new BlockPos[]{
                    masterPos.relative(towardAlternator, step),
                    masterPos.relative(towardAlternator, step).above()
            }) {
                BlockState there = level.getBlockState(pos);
                if (!there.is(ModBlocks.COAL_STEAM_GENERATOR_EXTENSION.get())) {
                    continue;
                }
                if (level.getBlockEntity(pos) instanceof CoalSteamGeneratorExtensionBlockEntity ext
                        && masterPos.equals(ext.getMasterPos())) {
                    level.removeBlock(pos, false);
                }
            }
        }
    }

    public static void removeExtensions(Level level, BlockPos masterPos, Direction facing) {
        removeExtensions(level, masterPos, facing, null);
    }

    /**
     * Only extensions owned by this master are removed; skipRemoval exempts one cell, such as an
     * extension that is already being broken.
     */
    public static void removeExtensions(Level level, BlockPos masterPos, Direction facing, @Nullable BlockPos skipRemoval) {
        for (BlockPos offset : EXTENSION_OFFSETS_NORTH) {
            BlockPos target = masterPos.offset(rotateFromNorthOffset(offset, facing));
            if (skipRemoval != null && target.equals(skipRemoval)) {
                continue;
            }
            BlockState there = level.getBlockState(target);
            if (!there.is(ModBlocks.COAL_STEAM_GENERATOR_EXTENSION.get())) {
                continue;
            }

            if (level.getBlockEntity(target) instanceof CoalSteamGeneratorExtensionBlockEntity ext
                    && masterPos.equals(ext.getMasterPos())) {
                level.removeBlock(target, false);
            }
        }
    }
}
