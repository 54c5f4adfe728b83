/*
 * Server-side Jade data for coal steam generator and extension blocks. It resolves the master
 * generator position and writes its coordinates. If a `CoalSteamGeneratorBlockEntity` is at that
 * position, it also writes the assembly flag, stored energy, water in tank 0, coal count in item
 * slot 0, and remaining and total burn ticks.
 */
package BraneFen.client.jade;

import BraneFen.world.blockentity.CoalSteamGeneratorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IServerDataProvider;

public enum CoalSteamGeneratorExtensionJadeData implements IServerDataProvider<BlockAccessor> {
    INSTANCE;

    private static final Identifier ID =
            Identifier.fromNamespaceAndPath("electrical_power", "coal_generator_extension_data");

    /**
     * Tag keys are package-private so the client-side providers can read the same names.
     */
    static final String MASTER_X = "MasterX";
    static final String MASTER_Y = "MasterY";
    static final String MASTER_Z = "MasterZ";
    static final String ENERGY = "Energy";
    static final String WATER = "Water";
    static final String COAL_COUNT = "CoalCount";
    static final String BURN_REM = "BurnRem";
    static final String BURN_TOT = "BurnTot";
    static final String STEAM_ASSEMBLY = "SteamAssembly";

    @Override
    public void appendServerData(CompoundTag tag, BlockAccessor accessor) {
        BlockPos masterPos = CoalSteamGeneratorExtensionJadeSupport.resolveMasterPos(accessor);
        // A null position or the world origin counts as no master, and nothing is written.
        if (masterPos == null || masterPos.equals(BlockPos.ZERO)) {
            return;
        }

        tag.putInt(MASTER_X, masterPos.getX());
        tag.putInt(MASTER_Y, masterPos.getY());
        tag.putInt(MASTER_Z, masterPos.getZ());

        // Coordinates are written before this check. If the block entity at the master position is
        // missing or of another type, the tag holds only the position.
        if (!(accessor.getLevel().getBlockEntity(masterPos) instanceof CoalSteamGeneratorBlockEntity coal)) {
            return;
        }

        tag.putBoolean(STEAM_ASSEMBLY, coal.isSteamMultiblockAssembly());
        tag.putInt(ENERGY, coal.getEnergyStorage().getAmountAsInt());
        tag.putInt(WATER, coal.getFluidTank().getAmountAsInt(0));
        // Builds a stack from slot 0's resource and amount, then records its count.
        ItemStack coalStack = coal.getItemHandler().getResource(0).toStack(coal.getItemHandler().getAmountAsInt(0));
        tag.putInt(COAL_COUNT, coalStack.getCount());
        tag.putInt(BURN_REM, coal.getBurnTicksRemaining());
        // Total is clamped to at least 1; an idle generator reporting 0 sends 1, so a
        // remaining/total ratio stays defined.
        tag.putInt(BURN_TOT, Math.max(1, coal.getBurnTicksTotal()));
    }

    @Override
    public Identifier getUid() {
        return ID;
    }

    @Override
    public boolean shouldRequestData(BlockAccessor accessor) {
        // Data is requested only for targets the support class treats as coal generator blocks.
        return CoalSteamGeneratorExtensionJadeSupport.isCoalGeneratorTarget(accessor);
    }
}
