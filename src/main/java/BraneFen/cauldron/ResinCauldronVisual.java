/*
 * Turns a stored cauldron entry into the block placed in the world. An entry holding nothing
 * reverts a resin cauldron to the vanilla empty cauldron; otherwise the resin cauldron block is
 * set with a level and paper state taken from the entry.
 */
package BraneFen.cauldron;

import BraneFen.registry.ModBlocks;
import BraneFen.world.block.ResinCauldronBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 普通/树脂大锅视觉管理：无持久数据时回收为原版空锅；有树脂则按水位 + 纸状态放置 {@link ModBlocks#RESIN_CAULDRON}。
 */
public final class ResinCauldronVisual {
    private ResinCauldronVisual() {
    }

    public static boolean isResinCauldron(BlockState state) {
        return state.is(ModBlocks.RESIN_CAULDRON);
    }

    public static boolean isAnyCauldron(BlockState state) {
        return state.is(Blocks.CAULDRON) || isResinCauldron(state);
    }

    /**
     * 把树脂 mB 折算为水位 level（1~10），向上取整；mB<=0 时为 0。
     */
    public static int mbToLevel(int mb) {
        if (mb <= 0) {
            return 0;
        }
        // Ceiling division by 100 mB per level: 250 mB gives (250 + 99) / 100 = 3. The min clamps
        // larger amounts, so 1500 mB still shows level 10.
        int level = (mb + ResinCauldronStorage.MB_PER_PAPER - 1) / ResinCauldronStorage.MB_PER_PAPER;
        return Math.min(10, Math.max(1, level));
    }

    private static int visualMbFor(ResinCauldronStorage.Entry entry) {
        if (entry.resinMb() > 0) {
            return entry.resinMb();
        }
        // 无树脂但有浸制/成品纸时，保留一格水位让纸能采摘
        if (entry.soakingCount() > 0 || entry.finishedCount() > 0) {
            // 1 mB becomes level 1 in mbToLevel.
            return 1;
        }
        return 0;
    }

    // 纸状态：0 无纸，1 浸制中，2 成品
    private static int paperStateFor(ResinCauldronStorage.Entry entry) {
        // Soaking wins when both are present, so finished papers show only after the last soaking
        // one is done.
        if (entry.soakingCount() > 0) {
            return 1;
        }
        if (entry.finishedCount() > 0) {
            return 2;
        }
        return 0;
    }

    private static boolean needsVisual(ResinCauldronStorage.Entry entry) {
        return entry.resinMb() > 0 || entry.soakingCount() > 0 || entry.finishedCount() > 0;
    }

    /**
     * 把注册表中的条目同步到方块。
     * <ul>
     *   <li>entry 为空 → 锅方块回收为原版空 {@code minecraft:cauldron}</li>
     *   <li>有数据 → 放树脂大锅 + 同步水位/纸状态</li>
     * </ul>
     */
    public static void sync(ServerLevel level, BlockPos pos, ResinCauldronStorage.Entry entry) {
        BlockState current = level.getBlockState(pos);
        // Non-cauldron positions are left alone; ResinCauldronStorage.tick drops such entries.
        if (!isAnyCauldron(current)) {
            return;
        }
        if (!needsVisual(entry)) {
            if (isResinCauldron(current)) {
                // UPDATE_ALL notifies neighbours and sends the change to clients.
                level.setBlock(pos, Blocks.CAULDRON.defaultBlockState(), Block.UPDATE_ALL);
            }
            // Capabilities here are invalidated on both paths so cached lookups see the current
            // block.
            level.invalidateCapabilities(pos);
            return;
        }
        int levelValue = mbToLevel(visualMbFor(entry));
        int paperState = paperStateFor(entry);
        BlockState target = ModBlocks.RESIN_CAULDRON.get().defaultBlockState()
                .setValue(ResinCauldronBlock.LEVEL, levelValue)
                .setValue(ResinCauldronBlock.PAPER, paperState);
        // The storage calls this every tick, so skipping an equal state avoids a block update and
        // client packet each time.
        if (!current.equals(target)) {
            level.setBlock(pos, target, Block.UPDATE_ALL);
        }
        level.invalidateCapabilities(pos);
    }
}
