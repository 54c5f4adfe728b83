/*
 * Server-side gameplay for resin cauldrons. Resin buckets fill a cauldron's storage entry up to
 * 1000 mB, and paper lying on a cauldron spends 100 mB per sheet and appends 1200 to the entry's
 * soak list. An empty-hand right-click takes out finished impregnated paper, or otherwise pulls
 * back the last soaking sheet, and breaking the block pops the contents. State lives in the
 * per-level ResinCauldronStorage keyed by position, and after each change the entry is marked
 * dirty or removed and ResinCauldronVisual.sync refreshes the block.
 */
package BraneFen.cauldron;

import BraneFen.registry.ModItems;
import BraneFen.registry.ModTags;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

public final class ResinCauldronHandler {
	private ResinCauldronHandler() {
	}

	public static InteractionResult addResin(
			BlockState state,
			Level level,
			BlockPos pos,
			Player player,
			InteractionHand hand,
			ItemStack stack) {
		// Runs only on the server, for cauldron blocks and resin buckets; anything else passes so
		// other interactions can handle the click.
		if (level.isClientSide() || !ResinCauldronVisual.isAnyCauldron(state)
				|| !isResinBucket(stack)) {
			return InteractionResult.PASS;
		}
		ServerLevel serverLevel = (ServerLevel) level;
		ResinCauldronStorage storage = ResinCauldronStorage.get(serverLevel);
		ResinCauldronStorage.Entry entry = storage.getOrCreate(pos);
		// A full cauldron passes and leaves the bucket unused.
		if (entry.resinMb() >= 1000) {
			return InteractionResult.PASS;
		}

		// The fill is the free space, at most 1000; for example, 400 mB stored gives a fill of
		// 600, and the rest of the bucket's resin is not added.
		int space = 1000 - entry.resinMb();
		int filled = Math.min(1000, space);
		if (filled <= 0) {
			return InteractionResult.PASS;
		}

		// Players with infinite materials keep the full bucket; other players get an empty bucket
		// back.
		if (!player.hasInfiniteMaterials()) {
			ItemStack emptyBucket = new ItemStack(Items.BUCKET);
			// A single bucket is replaced in the hand. From a larger stack one bucket is removed,
			// and the empty bucket goes to the inventory or is dropped when it does not fit.
			if (stack.getCount() == 1) {
				player.setItemInHand(hand, emptyBucket);
			} else {
				stack.shrink(1);
				if (!player.getInventory().add(emptyBucket)) {
					player.drop(emptyBucket, false, Prediction.SERVER_ONLY);
				}
			}
		}
		entry.resinMb += filled;
		storage.setDirty();
		ResinCauldronVisual.sync(serverLevel, pos, entry);
		level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 0.6f, 1.0f);
		player.sendSystemMessage(Component.translatable("message.electrical_power.cauldron_resin", entry.resinMb()));
		return InteractionResult.SUCCESS;
	}

	private static boolean isResinBucket(ItemStack stack) {
		return stack.is(ModItems.RESIN_BUCKET) || stack.is(ModTags.RESIN_BUCKETS);
	}

	public static void onServerTick(ServerTickEvent.Post event) {
		// Every server level's storage is ticked once per server tick.
		for (ServerLevel level : event.getServer().getAllLevels()) {
			ResinCauldronStorage.get(level).tick(level);
		}
	}

	public static void syncAllVisuals(ServerLevel level) {
		ResinCauldronStorage.get(level).syncAllVisuals(level);
	}

	/**
	 * Only server-side paper item entities resting on the ground count, and only when a cauldron
	 * block is found under them.
	 */
	public static void onEntityTick(EntityTickEvent.Post event) {
		if (!(event.getEntity() instanceof ItemEntity itemEntity) || itemEntity.level().isClientSide()) {
			return;
		}
		if (!itemEntity.onGround() || itemEntity.getItem().isEmpty()) {
			return;
		}
		ItemStack stack = itemEntity.getItem();
		if (!stack.is(Items.PAPER)) {
			return;
		}
		Level level = itemEntity.level();
		BlockPos cauldronPos = findCauldronBelow(level, itemEntity);
		if (cauldronPos == null) {
			return;
		}
		if (level instanceof ServerLevel serverLevel) {
			trySoakPaper(serverLevel, cauldronPos, itemEntity);
		}
	}

	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		if (event.getLevel().isClientSide()) {
			return;
		}
		BlockState state = event.getLevel().getBlockState(event.getPos());
		if (!ResinCauldronVisual.isAnyCauldron(state)) {
			return;
		}
		if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
			return;
		}
		Player player = event.getEntity();
		ItemStack held = player.getItemInHand(event.getHand());
		// Resin buckets are routed through addResin here too, and the event is cancelled only on a
		// successful fill, so a passed click still reaches normal handling.
		if (isResinBucket(held)) {
			InteractionResult fill = addResin(state, serverLevel, event.getPos(), player, event.getHand(), held);
			if (fill.consumesAction()) {
				event.setCanceled(true);
				event.setCancellationResult(fill);
			}
			return;
		}
		// Only empty-handed clicks take items out of the cauldron.
		if (!held.isEmpty()) {
			return;
		}

		InteractionResult result = handleCauldronClick(serverLevel, event.getPos(), player);
		if (result.consumesAction()) {
			event.setCanceled(true);
			event.setCancellationResult(result);
		}
	}

	public static void onBreakBlock(BreakBlockEvent event) {
		if (event.getLevel().isClientSide()) {
			return;
		}
		if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
			return;
		}
		BlockState state = event.getState();
		// Contents drop for a resin cauldron block, or for a plain cauldron whose storage entry is
		// not empty; any other state returns.
		if (!ResinCauldronVisual.isResinCauldron(state)
				&& (!state.is(Blocks.CAULDRON) || ResinCauldronStorage.get(serverLevel).isEmpty(event.getPos()))) {
			return;
		}
		dropContents(serverLevel, event.getPos());
	}

	/**
	 * Finished paper takes priority over soaking sheets: one click either collects all finished
	 * sheets at once or returns one soaking sheet, and an absent or empty entry passes.
	 */
	private static InteractionResult handleCauldronClick(ServerLevel level, BlockPos pos, Player player) {
		ResinCauldronStorage storage = ResinCauldronStorage.get(level);
		ResinCauldronStorage.Entry entry = storage.get(pos);
		if (entry == null || entry.isEmpty()) {
			return InteractionResult.PASS;
		}
		if (entry.finishedCount() > 0) {
			int taken = entry.finishedCount;
			entry.finishedCount = 0;
			ItemStack reward = new ItemStack(ModItems.RESIN_IMPREGNATED_PAPER.get(), taken);
			if (!player.getInventory().add(reward)) {
				player.drop(reward, false, Prediction.SERVER_ONLY);
			}
			// An entry left empty is removed, and the block is synced with a fresh empty entry so
			// the visual clears.
			if (entry.isEmpty()) {
				storage.remove(pos);
				ResinCauldronVisual.sync(level, pos, new ResinCauldronStorage.Entry());
			} else {
				storage.setDirty();
				ResinCauldronVisual.sync(level, pos, entry);
			}
			level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.5f, 1.0f);
			return InteractionResult.SUCCESS;
		}
		// The newest soaking sheet comes back as plain paper, and its 100 mB is returned, capped
		// at 1000.
		if (!entry.soakTicksLeft.isEmpty()) {
			entry.soakTicksLeft.remove(entry.soakTicksLeft.size() - 1);
			entry.resinMb = Math.min(1000, entry.resinMb + 100);
			ItemStack paper = new ItemStack(Items.PAPER);
			if (!player.getInventory().add(paper)) {
				player.drop(paper, false, Prediction.SERVER_ONLY);
			}
			if (entry.isEmpty()) {
				storage.remove(pos);
				ResinCauldronVisual.sync(level, pos, new ResinCauldronStorage.Entry());
			} else {
				storage.setDirty();
				ResinCauldronVisual.sync(level, pos, entry);
			}
			level.playSound(null, pos, SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, 0.5f, 1.0f);
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.PASS;
	}

	private static void trySoakPaper(ServerLevel level, BlockPos cauldronPos, ItemEntity itemEntity) {
		ResinCauldronStorage storage = ResinCauldronStorage.get(level);
		ResinCauldronStorage.Entry entry = storage.getOrCreate(cauldronPos);
		// Each sheet needs at least 100 mB, and a call soaks one sheet; a stack of 5 on a 250 mB
		// cauldron soaks two sheets over two ticks and leaves 50 mB.
		if (entry.resinMb() < 100) {
			return;
		}
		ItemStack stack = itemEntity.getItem();
		if (!stack.is(Items.PAPER)) {
			return;
		}
		entry.resinMb -= 100;
		entry.soakTicksLeft.add(1200);
		storage.setDirty();
		ResinCauldronVisual.sync(level, cauldronPos, entry);
		// The item stack is shrunk in place, and the entity is discarded once the stack runs out.
		stack.shrink(1);
		if (stack.isEmpty()) {
			itemEntity.discard();
		}
		level.playSound(null, cauldronPos, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 0.4f, 1.2f);
	}

	/**
	 * Removes the entry from storage, then pops resin buckets, soaking sheets as plain paper, and
	 * finished impregnated paper at the position.
	 */
	private static void dropContents(ServerLevel level, BlockPos pos) {
		ResinCauldronStorage storage = ResinCauldronStorage.get(level);
		ResinCauldronStorage.Entry entry = storage.get(pos);
		if (entry == null) {
			return;
		}
		// Resin is rounded down to whole buckets. For example, 250 mB gives 250 / 1000 = 0
		// buckets. Soaking sheets drop as plain paper.
		storage.remove(pos);
		double x = pos.getX() + 0.5;
		double y = pos.getY() + 0.7;
		double z = pos.getZ() + 0.5;
		if (entry.resinMb() > 0) {
			int resinItems = entry.resinMb() / 1000;
			if (resinItems > 0) {
				Block.popResource(
						level,
						pos,
						new ItemStack(ModItems.RESIN_BUCKET.get(), resinItems));
			}
		}
		int paperCount = entry.soakTicksLeft.size();
		if (paperCount > 0) {
			Block.popResource(level, pos, new ItemStack(Items.PAPER, paperCount));
		}
		if (entry.finishedCount > 0) {
			Block.popResource(
					level,
					pos,
					new ItemStack(ModItems.RESIN_IMPREGNATED_PAPER.get(), entry.finishedCount));
		}
	}

	@Nullable
	private static BlockPos findCauldronBelow(Level level, ItemEntity itemEntity) {
		AABB box = itemEntity.getBoundingBox();
		// Scans the block cells spanned by the item's box, from 0.05 below its bottom to 0.05
		// above; an item whose bottom sits at y 65.0 checks layers 64 and 65, and the first
		// cauldron found is returned.
		BlockPos min = BlockPos.containing(box.minX, box.minY - 0.05, box.minZ);
		BlockPos max = BlockPos.containing(box.maxX, box.minY + 0.05, box.maxZ);
		for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
			if (ResinCauldronVisual.isAnyCauldron(level.getBlockState(pos))) {
				return pos.immutable();
			}
		}
		return null;
	}
}
