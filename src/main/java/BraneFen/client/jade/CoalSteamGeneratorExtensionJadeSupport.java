/*
 * Helpers that let a Jade tooltip treat the coal steam generator controller and its extension
 * blocks as one machine. resolveMasterPos finds the controller position, and resolveMaster, the
 * display item, the display name and the steam-assembly check all build on it, so a block that
 * yields no position gets no icon or name change. applyDisplayName and appendMachineStats rewrite
 * the collected tooltip, replacing Jade's default name and universal storage lines with the
 * machine's own name and the stats read from server data.
 */
package BraneFen.client.jade;

import BraneFen.registry.ModBlocks;
import BraneFen.world.block.CoalSteamGeneratorMultiblock;
import BraneFen.world.blockentity.CoalSteamGeneratorBlockEntity;
import BraneFen.world.blockentity.CoalSteamGeneratorExtensionBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

import snownee.jade.addon.core.ObjectNameProvider;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.ITooltip;
import snownee.jade.api.JadeIds;
import snownee.jade.api.config.IWailaConfig;
import snownee.jade.api.theme.IThemeHelper;
import snownee.jade.api.ui.JadeUI;

final class CoalSteamGeneratorExtensionJadeSupport {

	private CoalSteamGeneratorExtensionJadeSupport() {
	}

	static boolean isCoalGeneratorTarget(BlockAccessor accessor) {
		return accessor.getBlock() == ModBlocks.COAL_STEAM_GENERATOR.get()
				|| accessor.getBlock() == ModBlocks.COAL_STEAM_GENERATOR_EXTENSION.get();
	}

	/**
	 * Tries sources in order: the controller answers with its own position, and an extension uses
	 * its block entity's stored master, then MasterX/Y/Z from server data, then a search of the
	 * multiblock. Any other block gets null.
	 */
	static @Nullable BlockPos resolveMasterPos(BlockAccessor accessor) {
		if (accessor.getBlock() == ModBlocks.COAL_STEAM_GENERATOR.get()) {
			return accessor.getPosition();
		}
		if (accessor.getBlock() != ModBlocks.COAL_STEAM_GENERATOR_EXTENSION.get()) {
			return null;
		}
		BlockEntity be = accessor.getBlockEntity();
		if (be instanceof CoalSteamGeneratorExtensionBlockEntity ext) {
			BlockPos masterPos = ext.getMasterPos();
			// BlockPos.ZERO counts as no master recorded, so a master actually at the origin falls
			// through to the later sources.
			if (!masterPos.equals(BlockPos.ZERO)) {
				return masterPos;
			}
		}
		CompoundTag serverData = accessor.getServerData();
		// Only MasterX is checked; a missing MasterY or MasterZ reads as 0.
		if (serverData != null && serverData.contains("MasterX")) {
			return new BlockPos(
					serverData.getInt("MasterX").orElse(0),
					serverData.getInt("MasterY").orElse(0),
					serverData.getInt("MasterZ").orElse(0));
		}
		return CoalSteamGeneratorMultiblock.findMasterPosForExtension(accessor.getLevel(), accessor.getPosition());
	}

	static @Nullable CoalSteamGeneratorBlockEntity resolveMaster(BlockAccessor accessor) {
		BlockPos masterPos = resolveMasterPos(accessor);
		// ZERO is treated as no master here too, whichever source produced it.
		if (masterPos == null || masterPos.equals(BlockPos.ZERO)) {
			return null;
		}
		BlockEntity masterBe = accessor.getLevel().getBlockEntity(masterPos);
		// Both the block entity type and the current block state must match, so a matching entity
		// under a different block yields null.
		if (masterBe instanceof CoalSteamGeneratorBlockEntity coal
				&& accessor.getLevel().getBlockState(masterPos).is(ModBlocks.COAL_STEAM_GENERATOR.get())) {
			return coal;
		}
		return null;
	}

	/**
	 * A live master decides; without one the SteamAssembly flag from server data is used, and it
	 * is false when absent.
	 */
	static boolean isSteamAssemblyDisplay(BlockAccessor accessor) {
		CoalSteamGeneratorBlockEntity master = resolveMaster(accessor);
		if (master != null) {
			return master.isSteamMultiblockAssembly();
		}
		CompoundTag serverData = accessor.getServerData();
		return serverData != null && serverData.getBoolean("SteamAssembly").orElse(false);
	}

	static ItemStack resolveDisplayItem(BlockAccessor accessor) {
		if (resolveMasterPos(accessor) == null) {
			return ItemStack.EMPTY;
		}
		// Steam assemblies show the boiler item, and other resolved machines show the coal
		// generator item.
		Block displayBlock = isSteamAssemblyDisplay(accessor)
				? ModBlocks.STEAM_BOILER.get()
				: ModBlocks.COAL_STEAM_GENERATOR.get();
		return new ItemStack(displayBlock);
	}

	static @Nullable Component resolveDisplayName(BlockAccessor accessor) {
		if (resolveMasterPos(accessor) == null) {
			return null;
		}
		// The name is the coal generator's for every resolved block, even when the icon shows the
		// boiler.
		return ModBlocks.COAL_STEAM_GENERATOR.get().getName();
	}

	static void applyDisplayName(ITooltip tooltip, BlockAccessor accessor) {
		Component displayName = resolveDisplayName(accessor);
		if (displayName == null) {
			return;
		}
		tooltip.remove(JadeIds.CORE_OBJECT_NAME);
		// In INLINE icon mode the name sits beside the root icon, so that icon is removed and the
		// name is re-added through Jade's name helper; otherwise the themed title goes in at index
		// 0 under the core name id.
		if (IWailaConfig.get().overlay().getIconMode() == IWailaConfig.IconMode.INLINE) {
			tooltip.remove(JadeIds.CORE_ROOT_ICON);
			ObjectNameProvider.ForEntity.addName(tooltip, displayName);
		} else {
			Component titled = IThemeHelper.get().title(displayName);
			tooltip.add(0, titled, JadeIds.CORE_OBJECT_NAME);
		}
	}

	static void stripUniversalMachineLines(ITooltip tooltip) {
		tooltip.remove(JadeIds.UNIVERSAL_FLUID_STORAGE);
		tooltip.remove(JadeIds.UNIVERSAL_FLUID_STORAGE_DEFAULT);
		tooltip.remove(JadeIds.UNIVERSAL_FLUID_STORAGE_DETAILED);
		tooltip.remove(JadeIds.UNIVERSAL_ENERGY_STORAGE);
		tooltip.remove(JadeIds.UNIVERSAL_ENERGY_STORAGE_DEFAULT);
		tooltip.remove(JadeIds.UNIVERSAL_ENERGY_STORAGE_DETAILED);
		tooltip.remove(JadeIds.UNIVERSAL_ITEM_STORAGE);
		tooltip.remove(JadeIds.UNIVERSAL_ITEM_STORAGE_DEFAULT);
		tooltip.remove(JadeIds.UNIVERSAL_ITEM_STORAGE_SHOW_NAME_AMOUNT);
		tooltip.remove(JadeIds.UNIVERSAL_ITEM_STORAGE_NORMAL_AMOUNT);
		tooltip.remove(JadeIds.UNIVERSAL_ITEM_STORAGE_DETAILED_AMOUNT);
	}

	static void appendMachineStats(ITooltip tooltip, BlockAccessor accessor) {
		CompoundTag t = accessor.getServerData();
		// Energy marks a full stats payload, and without it nothing is stripped or added. Other
		// keys default to 0, and BurnTot defaults to 1 so the ratio has a divisor.
		if (t == null || !t.contains("Energy")) {
			return;
		}
		int coalCount = t.getInt("CoalCount").orElse(0);
		int burnRem = t.getInt("BurnRem").orElse(0);
		int burnTot = t.getInt("BurnTot").orElse(1);
		int water = t.getInt("Water").orElse(0);
		int energy = t.getInt("Energy").orElse(0);
		stripUniversalMachineLines(tooltip);
		if (coalCount > 0) {
			tooltip.add(JadeUI.item(new ItemStack(Items.COAL, coalCount)));
		}
		if (burnRem > 0) {
			// Arrow fill is the remaining burn fraction, e.g. burnRem 800 of burnTot 1600 gives
			// 0.5.
			tooltip.add(JadeUI.progressArrow((float) burnRem / burnTot));
		}
		// Water and energy are shown against fixed capacities of 16000 and 250000.
		tooltip.add(Component.translatable(
				"message.electrical_power.jade.coal_generator.water",
				water,
				16000));
		tooltip.add(Component.translatable(
				"message.electrical_power.jade.coal_generator.energy",
				energy,
				250000));
	}
}
