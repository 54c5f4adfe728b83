/*
 * Factory methods that hand out fluid and item resource handlers for any cauldron block; each call
 * builds a fresh handler bound to one level and position, while the contents themselves stay in
 * ResinCauldronStorage.
 */
package BraneFen.cauldron;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;

import org.jetbrains.annotations.Nullable;

public final class ResinCauldronCapabilities {
	private ResinCauldronCapabilities() {
	}

	public static boolean supports(BlockState state) {
		return ResinCauldronVisual.isAnyCauldron(state);
	}

	/**
	 * Non-cauldron states get null, so the capability lookup finds no handler there.
	 */
	@Nullable
	public static FluidStacksResourceHandler fluid(ServerLevel level, BlockPos pos, BlockState state) {
		if (!supports(state)) {
			return null;
		}
		return new ResinCauldronFluidHandler(level, pos);
	}

	@Nullable
	public static ItemStacksResourceHandler items(ServerLevel level, BlockPos pos, BlockState state) {
		if (!supports(state)) {
			return null;
		}
		return new ResinCauldronItemHandler(level, pos);
	}
}
