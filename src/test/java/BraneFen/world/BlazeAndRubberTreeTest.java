/*
 * Checks blaze drops and rubber tree growth from the companion namespace: killed blazes sometimes
 * drop sulfur dust, and the rubber tree feature grows a trunk with leaves whose distance values
 * track the logs. Blaze kills are made repeatable by reseeding each blaze from one fixed source.
 * The tree is built from an empty JSON config through the registered feature type and placed with
 * a fixed seed.
 */
package BraneFen.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BraneFen.Play;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.levelgen.feature.Feature;
import org.junit.jupiter.api.Test;

/** Blazes drop sulfur dust now and then; the rubber tree feature grows a tree whose leaves follow its logs. */
class BlazeAndRubberTreeTest {
    private static Block block(String id) {
        return BuiltInRegistries.BLOCK.getValue(Identifier.parse(id));
    }

    /**
     * Adds up the counts of every item entity holding sulfur dust, so stacks of more than one are
     * counted in full.
     */
    private static long sulfurOnGround(Play play) {
        return play.level.getEntities(EntityType.ITEM, e -> true).stream().map(ItemEntity::getItem)
                .filter(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString().equals("electrical_power_base:sulfur_dust"))
                .mapToInt(s -> s.getCount()).sum();
    }

    @Test
    void someKilledBlazesDropSulfurDust() {
        Play play = Play.server();
        int kills = 40;
        RandomSource seeds = RandomSource.create(35);
        for (int i = 0; i < kills; i++) {
            Blaze blaze = EntityType.BLAZE.create(play.level);
            blaze.setPos(0.5, 64, 0.5);
            play.level.addFreshEntity(blaze);
            blaze.getRandom().setSeed(seeds.nextInt());
            // 100 generic damage is above a blaze's 20 health, so every blaze dies and rolls its
            // drops.
            blaze.hurtServer(play.level, play.level.damageSources().generic(), 100);
        }
        long dust = sulfurOnGround(play);
        // The window of 4 to 24 out of 40 kills, that is 10 to 60 percent, leaves room around an
        // expected 12 at 30 percent.
        assertTrue(dust >= 4 && dust <= 24, "about 30% of " + kills + " kills should drop one dust, got " + dust);
    }

    /** Grown through the registered feature type: a trunk with at least one drip log, leaves beside and over it. */
    private static BlockPos growTree(Play play, BlockPos origin, long seed) {
        Feature feature = BuiltInRegistries.FEATURE_TYPE.getValue(Identifier.parse("electrical_power:rubber_tree"))
                .codec().parse(JsonOps.INSTANCE, new JsonObject()).getOrThrow();
        // No chunk generator is passed; place must still report success.
        assertTrue(feature.place(play.level, null, RandomSource.create(seed), origin));
        return origin;
    }

    @Test
    void rubberTreeGrowsAndLeavesFollowBrokenLogs() {
        Play play = Play.server();
        BlockPos origin = growTree(play, new BlockPos(0, 64, 0), 1);
        Block log = block("electrical_power_base:rubber_log");
        Block drip = block("electrical_power_base:rubber_log_drip");
        Block leaves = block("electrical_power_base:rubber_leaves");
        int height = 0;
        int drips = 0;
        // Climbs from the origin while the block is a rubber log or drip log; height ends as the
        // trunk length, and drips as the number of drip logs.
        while (play.level.getBlockState(origin.above(height)).is(log) || play.level.getBlockState(origin.above(height)).is(drip)) {
            drips += play.level.getBlockState(origin.above(height)).is(drip) ? 1 : 0;
            height++;
        }
        assertTrue(height == 10 || height == 11, "trunk height " + height);
        assertTrue(drips >= 1);
        assertTrue(height == 11, "this seed grows the taller tree, whose top layers sit more than 7 blocks above the origin");
        // The block just above the trunk is leaves at distance 1, touching the top log.
        assertEquals(1, play.level.getBlockState(origin.above(height)).getValue(LeavesBlock.DISTANCE));
        assertTrue(play.level.getBlockState(origin.above(height)).is(leaves));
        BlockPos beside = origin.above(height - 3).east();
        assertEquals(1, play.level.getBlockState(beside).getValue(LeavesBlock.DISTANCE));
        assertEquals(2, play.level.getBlockState(beside.east()).getValue(LeavesBlock.DISTANCE));

        // Breaking the log beside that leaf: it now reaches a log through the leaves above and below.
        play.player.gameMode.destroyBlock(origin.above(height - 3));
        assertTrue(play.level.getBlockState(origin.above(height - 3)).isAir());
        // Each distance rises by one: beside goes from 1 to 2, and the leaf east of it from 2 to
        // 3.
        assertEquals(2, play.level.getBlockState(beside).getValue(LeavesBlock.DISTANCE));
        assertEquals(3, play.level.getBlockState(beside.east()).getValue(LeavesBlock.DISTANCE));
    }
}
