/*
 * Menu for editing one face's filter on a conduit block entity, with ghost filter slots, a memory
 * card slot, an upgrade slot and the player's inventory. All 63 filter entries are mirrored into
 * filterView, and 27 GhostFilterSlots show a three-row window into it, shifted by scrollRow.
 * Entries change only through setGhostSlot, which writes both the view and the face filter. The
 * number of filter upgrades decides how many entries are unlocked and how far the window can
 * scroll. Mode and match-NBT reach the client through a two-entry ContainerData, and button ids 0
 * and 1 change them on the server.
 */
package BraneFen.world.menu;

import BraneFen.item.FilterMemoryCardItem;
import BraneFen.registry.ModItems;
import BraneFen.registry.ModMenus;
import BraneFen.world.blockentity.ConduitFaceFilter;
import BraneFen.world.blockentity.ConduitFaceFilterHolder;
import BraneFen.world.blockentity.ConduitFilterMode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;

public class PipeFaceFilterMenu extends AbstractContainerMenu {
	public static final int FILTER_COLS = 9;
	public static final int VISIBLE_ROWS = 3;
	public static final int VISIBLE_FILTER_SLOTS = FILTER_COLS * VISIBLE_ROWS;
	public static final int LEFT_WING_WIDTH = 22;
	public static final int FILTER_SLOT_X = 8;
	/**
	 * Rows are 19 pixels apart, the same stride as the player inventory rows, while columns use
	 * 18.
	 */
	public static final int[] FILTER_ROW_Y = { 17, 36, 55 };
	public static final int PLAYER_INV_Y = 89;
	public static final int PLAYER_INV_ROW_STRIDE = 19;
	public static final int PLAYER_HOTBAR_Y = 151;

	/**
	 * Negative x places the side slots and buttons left of the menu origin.
	 */
	public static final int MEMORY_SLOT_X = -14;
	public static final int MEMORY_SLOT_Y = 27;
	public static final int UPGRADE_SLOT_X = -14;
	public static final int UPGRADE_SLOT_Y = 65;

	public static final int LOAD_BTN_X = -14;
	public static final int LOAD_BTN_Y = 8;
	public static final int SAVE_BTN_X = -14;
	public static final int SAVE_BTN_Y = 46;
	public static final int SIDE_BTN_SIZE = 16;

	private final ConduitFaceFilterHolder holder;
	private final Direction face;
	private final BlockPos blockPos;
	private final boolean fluid;
	private final ContainerData filterModeData;
	/**
	 * Indexed by absolute filter entry (0–62), not by visible slot.
	 */
	private final SimpleContainer filterView = new SimpleContainer(63);
	/**
	 * Holds a copy of the face filter's upgrade stack; its setChanged writes changes back through
	 * syncUpgradeToFilter.
	 */
	private final SimpleContainer upgradeView;
	private final SimpleContainer memoryView = new SimpleContainer(1);

	/**
	 * First visible filter row, kept within 0..maxScrollRow() by setScrollRow.
	 */
	private int scrollRow;
	/**
	 * True while loadUpgradeFromHolder fills upgradeView, so the setChanged fired by that setItem
	 * does not write the same stack back to the filter and rebroadcast.
	 */
	private boolean suppressUpgradeSync;

	public PipeFaceFilterMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buf) {
		// Client constructor: reads position, face as a 3D data value and the fluid flag, so the
		// opening side must write them in this order.
		this(containerId, playerInventory, buf.readBlockPos(), Direction.from3DDataValue(buf.readByte()), buf.readBoolean());
	}

	private PipeFaceFilterMenu(int containerId, Inventory playerInventory, BlockPos pos, Direction face, boolean fluid) {
		this(containerId, playerInventory, resolveHolder(playerInventory, pos), pos, face, fluid);
	}

	public PipeFaceFilterMenu(int containerId, Inventory playerInventory, ConduitFaceFilterHolder holder, BlockPos blockPos,
			Direction face, boolean fluid) {
		super(ModMenus.PIPE_FACE_FILTER_MENU.get(), containerId);
		this.holder = holder;
		this.blockPos = blockPos;
		this.face = face;
		this.fluid = fluid;
		// Created before addDataSlots so the tracked values come from this face's filter.
		this.filterModeData = createFilterModeData();
		this.upgradeView = new SimpleContainer(1) {
			@Override
			public void setChanged() {
				super.setChanged();
				syncUpgradeToFilter();
			}
		};

		this.addDataSlots(filterModeData);
		// Views are loaded before clampScroll because maxScrollRow depends on the upgrade count in
		// upgradeView.
		loadFilterViewFromHolder();
		loadUpgradeFromHolder();

		// Slot order fixes the menu indices: filter slots 0–26, memory card 27, upgrade 28, then
		// player slots, which memoryMenuSlotIndex, upgradeMenuSlotIndex and quickMoveStack rely
		// on.
		addFilterSlots();
		addSlot(new MemoryCardSlot(memoryView, 0, MEMORY_SLOT_X, MEMORY_SLOT_Y));
		addSlot(new UpgradeSlot(upgradeView, 0, UPGRADE_SLOT_X, UPGRADE_SLOT_Y));
		addPlayerSlots(playerInventory);
		clampScroll();
	}

	private static ConduitFaceFilterHolder resolveHolder(Inventory playerInventory, BlockPos pos) {
		BlockEntity be = playerInventory.player.level().getBlockEntity(pos);
		if (be instanceof ConduitFaceFilterHolder filterHolder) {
			return filterHolder;
		}
		throw new IllegalStateException("Missing pipe filter holder at " + pos);
	}

	/**
	 * Index 0 is the mode ordinal and index 1 is match-NBT as 1 or 0; get reads the live face
	 * filter, and on the client the synced values arrive through set and land in the client
	 * holder's filter.
	 */
	private ContainerData createFilterModeData() {
		return new ContainerData() {
			@Override
			public int get(int index) {
				ConduitFaceFilter filter = holder.getFaceFilter(face);
				return switch (index) {
					case 0 -> filter.mode().ordinal();
					case 1 -> filter.matchNbt() ? 1 : 0;
					default -> 0;
				};
			}

			@Override
			public void set(int index, int value) {
				ConduitFaceFilter filter = holder.getFaceFilter(face);
				if (index == 0) {
					var modes = ConduitFilterMode.values();
					// An out-of-range ordinal is ignored and the current mode stays.
					if (value >= 0 && value < modes.length) {
						filter.setMode(modes[value]);
					}
				} else if (index == 1) {
					filter.setMatchNbt(value != 0);
				}
			}

			@Override
			public int getCount() {
				return 2;
			}
		};
	}

	/**
	 * Fills all 63 entries, locked ones included, so scrolling never needs a reload.
	 */
	private void loadFilterViewFromHolder() {
		ConduitFaceFilter filter = holder.getFaceFilter(face);
		for (int slot = 0; slot < 63; slot++) {
			filterView.setItem(slot, stackForFilterEntry(filter, slot));
		}
	}

	private void loadUpgradeFromHolder() {
		suppressUpgradeSync = true;
		try {
			ItemStack stored = holder.getFaceFilter(face).getUpgrades();
			// Copied so the view and the filter do not hold the same stack object.
			upgradeView.setItem(0, stored.isEmpty() ? ItemStack.EMPTY : stored.copy());
		} finally {
			suppressUpgradeSync = false;
		}
	}

	/**
	 * Runs on every upgradeView change; the scroll is clamped again because fewer upgrades can
	 * mean fewer rows, and only a server-side block entity triggers a full broadcast.
	 */
	private void syncUpgradeToFilter() {
		if (suppressUpgradeSync) {
			return;
		}
		ItemStack stack = upgradeView.getItem(0);
		holder.getFaceFilter(face).setUpgrades(stack);
		holder.markFaceFilterChanged();
		clampScroll();
		if (holder instanceof BlockEntity be && be.getLevel() != null && !be.getLevel().isClientSide()) {
			broadcastFullState();
		}
	}

	/**
	 * A fluid filter shows the stored container item if there is one, else the bucket for the
	 * stored fluid; counts are forced to 1.
	 */
	private ItemStack stackForFilterEntry(ConduitFaceFilter filter, int slot) {
		if (fluid) {
			ItemStack display = filter.getItemEntry(slot);
			if (!display.isEmpty()) {
				return display.copyWithCount(1);
			}
			return bucketStackFor(filter.getFluidEntry(slot));
		}
		ItemStack entry = filter.getItemEntry(slot);
		return entry.isEmpty() ? ItemStack.EMPTY : entry.copyWithCount(1);
	}

	private static ItemStack bucketStackFor(FluidStack fluid) {
		if (fluid.isEmpty()) {
			return ItemStack.EMPTY;
		}
		Item bucket = fluid.getFluid().getBucket();
		// A fluid with no bucket item shows an empty entry.
		return (bucket != null && bucket != Items.AIR) ? new ItemStack(bucket) : ItemStack.EMPTY;
	}

	/**
	 * Called from clickMenuButton on the server; broadcastChanges sends the new mode through the
	 * data slot.
	 */
	public void cycleFilterMode() {
		holder.getFaceFilter(face).cycleMode();
		holder.markFaceFilterChanged();
		broadcastChanges();
	}

	public void toggleMatchNbt() {
		holder.getFaceFilter(face).toggleMatchNbt();
		holder.markFaceFilterChanged();
		broadcastChanges();
	}

	public boolean matchNbt() {
		return filterModeData.get(1) != 0;
	}

	/**
	 * Returns false when the slot holds no memory card or the save fails; the card is set back
	 * into the slot so the container registers the change.
	 */
	public boolean saveFilterToCard(Player player) {
		ItemStack card = memoryView.getItem(0);
		if (!FilterMemoryCardItem.isFilterMemoryCard(card)) {
			return false;
		}
		var registries = player.level().registryAccess();
		if (!FilterMemoryCardItem.saveFilter(card, holder.getFaceFilter(face), registries)) {
			return false;
		}
		memoryView.setItem(0, card);
		memoryView.setChanged();
		if (holder instanceof BlockEntity be && be.getLevel() != null && !be.getLevel().isClientSide()) {
			broadcastFullState();
		}
		return true;
	}

	/**
	 * Needs a card that already has a saved filter; after loading, the whole view is rebuilt from
	 * the filter and the scroll clamped, since the card can change the entries.
	 */
	public boolean loadFilterFromCard(Player player) {
		ItemStack card = memoryView.getItem(0);
		if (!FilterMemoryCardItem.isFilterMemoryCard(card) || !FilterMemoryCardItem.hasSavedFilter(card)) {
			return false;
		}
		ConduitFaceFilter filter = holder.getFaceFilter(face);
		if (!FilterMemoryCardItem.loadFilter(card, filter, player.level().registryAccess())) {
			return false;
		}
		holder.markFaceFilterChanged();
		loadFilterViewFromHolder();
		clampScroll();
		if (holder instanceof BlockEntity be && be.getLevel() != null && !be.getLevel().isClientSide()) {
			broadcastFullState();
		}
		return true;
	}

	public int unlockedFilterSlots() {
		ItemStack upgrades = upgradeView.getItem(0);
		// One base entry plus one per filter upgrade, up to 62 extras: 10 upgrades give 11
		// entries, 62 give 63, and any other item gives 1.
		int extras = upgrades.is(ModItems.FILTER_UPGRADE.get()) ? Math.min(62, upgrades.getCount()) : 0;
		return Math.min(63, 1 + extras);
	}

	public boolean isFilterSlotUnlocked(int absoluteSlot) {
		return absoluteSlot >= 0 && absoluteSlot < unlockedFilterSlots();
	}

	public int getScrollRow() {
		return scrollRow;
	}

	public int maxScrollRow() {
		// Ceiling division of entries into rows: 11 entries give 2 rows and max scroll 0, while 63
		// give 7 rows and max scroll 4.
		int unlockedRows = (unlockedFilterSlots() + FILTER_COLS - 1) / FILTER_COLS;
		return Math.max(0, unlockedRows - VISIBLE_ROWS);
	}

	public void setScrollRow(int row) {
		scrollRow = Math.max(0, Math.min(maxScrollRow(), row));
	}

	public boolean scrollBy(int deltaRows) {
		int before = scrollRow;
		setScrollRow(scrollRow + deltaRows);
		return scrollRow != before;
	}

	private void clampScroll() {
		setScrollRow(scrollRow);
	}

	/**
	 * Example: scrollRow 2 and viewIndex 5 give entry 23.
	 */
	public int absoluteFilterIndex(int viewIndex) {
		return scrollRow * FILTER_COLS + viewIndex;
	}

	/**
	 * Rejects indices outside 0–62 and locked entries; an empty stack clears the entry, a fluid
	 * filter accepts only stacks that contain a fluid and stores both the fluid and the container
	 * item, and true means the entry changed.
	 */
	public boolean setGhostSlot(int absoluteSlot, ItemStack stack) {
		if (absoluteSlot < 0 || absoluteSlot >= 63) {
			return false;
		}
		if (!isFilterSlotUnlocked(absoluteSlot)) {
			return false;
		}
		if (!stack.isEmpty()) {
			if (fluid) {
				FluidStack contained = FluidUtil.getFirstStackContained(stack);
				if (contained.isEmpty()) {
					return false;
				}
				ItemStack ghost = stack.copyWithCount(1);
				filterView.setItem(absoluteSlot, ghost);
				holder.getFaceFilter(face).setFluidEntry(absoluteSlot, contained.copy());
				holder.getFaceFilter(face).setItemEntry(absoluteSlot, ghost);
			} else {
				ItemStack ghost = stack.copyWithCount(1);
				filterView.setItem(absoluteSlot, ghost);
				holder.getFaceFilter(face).setItemEntry(absoluteSlot, ghost);
			}
		} else {
			filterView.setItem(absoluteSlot, ItemStack.EMPTY);
			if (fluid) {
				holder.getFaceFilter(face).setFluidEntry(absoluteSlot, FluidStack.EMPTY);
				holder.getFaceFilter(face).setItemEntry(absoluteSlot, ItemStack.EMPTY);
			} else {
				holder.getFaceFilter(face).setItemEntry(absoluteSlot, ItemStack.EMPTY);
			}
		}
		holder.markFaceFilterChanged();
		if (holder instanceof BlockEntity be && be.getLevel() != null && !be.getLevel().isClientSide()) {
			broadcastFullState();
		}
		return true;
	}

	public boolean isFluidFilter() {
		return fluid;
	}

	private void addFilterSlots() {
		// Visible slots use container indices 0–26, but GhostFilterSlot redirects them by the
		// scroll offset.
		for (int row = 0; row < VISIBLE_ROWS; row++) {
			for (int col = 0; col < FILTER_COLS; col++) {
				int viewIndex = row * FILTER_COLS + col;
				addSlot(new GhostFilterSlot(filterView, viewIndex, FILTER_SLOT_X + col * 18, FILTER_ROW_Y[row], this));
			}
		}
	}

	private void addPlayerSlots(Inventory playerInventory) {
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				// Inventory indices 9–35 are the main rows and 0–8 the hotbar, added last.
				addSlot(new NoVanillaHighlightSlot(playerInventory, col + row * 9 + 9, 8 + col * 18,
						PLAYER_INV_Y + row * PLAYER_INV_ROW_STRIDE));
			}
		}
		for (int hotbar = 0; hotbar < 9; hotbar++) {
			addSlot(new NoVanillaHighlightSlot(playerInventory, hotbar, 8 + hotbar * 18, PLAYER_HOTBAR_Y));
		}
	}

	/** Player inventory slot that never draws the vanilla hover highlight. */
	private static final class NoVanillaHighlightSlot extends Slot {
		NoVanillaHighlightSlot(Inventory inventory, int slot, int x, int y) {
			super(inventory, slot, x, y);
		}

		@Override
		public boolean isHighlightable() {
			return false;
		}
	}

	public int filterModeOrdinal() {
		return filterModeData.get(0);
	}

	public BlockPos getBlockPos() {
		return blockPos;
	}

	public Direction getFace() {
		return face;
	}

	public int upgradeMenuSlotIndex() {
		return VISIBLE_FILTER_SLOTS + 1;
	}

	public int memoryMenuSlotIndex() {
		return VISIBLE_FILTER_SLOTS;
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		if (id == 0) {
			if (!player.level().isClientSide()) {
				cycleFilterMode();
			}
			return true;
		}
		if (id == 1) {
			if (!player.level().isClientSide()) {
				toggleMatchNbt();
			}
			return true;
		}
		return false;
	}

	@Override
	public void removed(Player player) {
		super.removed(player);
		// The memory card slot belongs to this menu, so a card left in it goes back to the player.
		if (!player.level().isClientSide()) {
			clearContainer(player, memoryView);
		}
	}

	@Override
	public void clicked(int slotId, int button, ContainerInput input, Player player) {
		// Clicks on filter slots skip the standard click handling; entries change only through
		// setGhostSlot.
		if (slotId >= 0 && slotId < VISIBLE_FILTER_SLOTS) {
			return;
		}
		// The upgrade view is a copy, so it is refreshed from the shared face filter before any
		// slot interaction. Another open menu may have changed the stored upgrades.
		if (!player.level().isClientSide()) {
			loadUpgradeFromHolder();
		}
		super.clicked(slotId, button, input, player);
	}

	/**
	 * Shift-click moves the card or upgrades back to the player inventory, filling from the end
	 * (the hotbar) first, and sends cards and filter upgrades from the player to their slots;
	 * everything else stays, and returning empty ends the shift-click loop.
	 */
	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		Slot slot = slots.get(index);
		if (slot == null || !slot.hasItem()) {
			return ItemStack.EMPTY;
		}
		ItemStack stack = slot.getItem();
		ItemStack original = stack.copy();
		int memoryIndex = memoryMenuSlotIndex();
		int upgradeIndex = upgradeMenuSlotIndex();

		boolean moved = false;
		if (index == memoryIndex || index == upgradeIndex) {
			moved = moveItemStackTo(stack, upgradeIndex + 1, slots.size(), true);
		} else if (index > upgradeIndex) {
			if (stack.is(ModItems.FILTER_MEMORY_CARD.get())) {
				moved = moveItemStackTo(stack, memoryIndex, memoryIndex + 1, false);
			} else if (stack.is(ModItems.FILTER_UPGRADE.get())) {
				moved = moveItemStackTo(stack, upgradeIndex, upgradeIndex + 1, false);
			}
		}

		if (!moved) {
			return ItemStack.EMPTY;
		}
		if (stack.isEmpty()) {
			slot.setByPlayer(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}
		return original;
	}

	@Override
	public boolean stillValid(Player player) {
		// The menu stays open only while the player is within 8 blocks of the block centre.
		return blockPos.closerToCenterThan(player.position(), 8.0D);
	}

	/**
	 * Each slot keeps a fixed view index and redirects reads and writes to the absolute entry
	 * under the current scroll; players can neither place nor take items here.
	 */
	public static final class GhostFilterSlot extends Slot {
		private final PipeFaceFilterMenu menu;
		private final int viewIndex;

		public GhostFilterSlot(SimpleContainer container, int viewIndex, int x, int y, PipeFaceFilterMenu menu) {
			super(container, viewIndex, x, y);
			this.menu = menu;
			this.viewIndex = viewIndex;
		}

		public int absoluteIndex() {
			return menu.absoluteFilterIndex(viewIndex);
		}

		public boolean isUnlocked() {
			return menu.isFilterSlotUnlocked(absoluteIndex());
		}

		@Override
		public ItemStack getItem() {
			int abs = absoluteIndex();
			// Entries past 62 read as empty, and isActive hides them.
			if (abs >= 63) {
				return ItemStack.EMPTY;
			}
			return container.getItem(abs);
		}

		@Override
		public boolean hasItem() {
			return !getItem().isEmpty();
		}

		@Override
		public void set(ItemStack stack) {
			int abs = absoluteIndex();
			if (abs < 63) {
				container.setItem(abs, stack);
			}
			setChanged();
		}

		@Override
		public void setByPlayer(ItemStack stack) {
			set(stack);
		}

		@Override
		public ItemStack remove(int amount) {
			int abs = absoluteIndex();
			if (abs >= 63) {
				return ItemStack.EMPTY;
			}
			return container.removeItem(abs, amount);
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			return false;
		}

		@Override
		public boolean mayPickup(Player player) {
			return false;
		}

		@Override
		public boolean isHighlightable() {
			return false;
		}

		@Override
		public boolean isActive() {
			return absoluteIndex() < 63;
		}

		@Override
		public int getMaxStackSize() {
			return 1;
		}
	}

	/**
	 * Accepts only filter upgrades, up to 62, the most extras unlockedFilterSlots counts.
	 */
	public static final class UpgradeSlot extends Slot {
		public UpgradeSlot(SimpleContainer container, int slot, int x, int y) {
			super(container, slot, x, y);
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			return stack.is(ModItems.FILTER_UPGRADE.get());
		}

		@Override
		public int getMaxStackSize() {
			return 62;
		}

		@Override
		public int getMaxStackSize(ItemStack stack) {
			return 62;
		}

		@Override
		public boolean isHighlightable() {
			return false;
		}
	}

	/**
	 * Holds at most one item that passes the memory card check.
	 */
	public static final class MemoryCardSlot extends Slot {
		public MemoryCardSlot(SimpleContainer container, int slot, int x, int y) {
			super(container, slot, x, y);
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			return FilterMemoryCardItem.isFilterMemoryCard(stack);
		}

		@Override
		public int getMaxStackSize() {
			return 1;
		}

		@Override
		public boolean isHighlightable() {
			return false;
		}
	}
}
