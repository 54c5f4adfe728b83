/*
 * Extends the coal steam generator so it reports itself operational exactly when an alternator
 * structure flag is set. It saves that flag and exposes it to menus as one extra data slot after
 * the inherited ones. The server tick asks the multiblock helper to recheck the structure at
 * regular intervals, before the inherited tick runs.
 */
package BraneFen.world.blockentity;

import BraneFen.registry.ModBlockEntities;
import BraneFen.world.block.SteamGeneratorMultiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class AlternatorBlockEntity extends CoalSteamGeneratorBlockEntity {
    /**
     * Slot appended after the inherited menu data: getCount returns 7, so indices 0 to 5 are
     * forwarded to the parent's data.
     */
    private static final int STRUCTURE_VALID_INDEX = 6;

    private boolean structureValid;

    /**
     * Captured once, after the superclass constructor has run, so the wrapper below delegates to
     * the inherited data rather than recursing into the overridden getDataAccess.
     */
    private final ContainerData parentDataAccess = super.getDataAccess();
    private final ContainerData extendedDataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            if (index == STRUCTURE_VALID_INDEX) {
                return structureValid ? 1 : 0;
            }
            return parentDataAccess.get(index);
        }

        @Override
        public void set(int index, int value) {
            if (index == STRUCTURE_VALID_INDEX) {
                // Any nonzero value counts as valid, matching the 1/0 encoding returned by get.
                structureValid = value != 0;
            } else {
                parentDataAccess.set(index, value);
            }
        }

        @Override
        public int getCount() {
            return STRUCTURE_VALID_INDEX + 1;
        }
    };

    public AlternatorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ALTERNATOR.get(), pos, state);
    }

    @Override
    public ContainerData getDataAccess() {
        return extendedDataAccess;
    }

    public void setStructureValid(boolean valid) {
        // Marks the entity dirty only on a real change, so refreshes that report the same result
        // cause no save.
        if (this.structureValid != valid) {
            this.structureValid = valid;
            setChanged();
        }
    }

    public boolean isStructureValid() {
        return structureValid;
    }

    @Override
    protected boolean usesExtensionBlocks() {
        return false;
    }

    @Override
    protected boolean isOperational() {
        return structureValid;
    }

    @Override
    public void serverTick() {
        // Revérifie périodiquement la structure de l'alternateur.
        if (level != null && !level.isClientSide() && (level.getGameTime() & 19L) == 0L) {
            // The mask keeps bits 0, 1 and 4 of the game time, so this runs on ticks whose value
            // modulo 32 is 0, 4, 8 or 12. Any flag change the refresh makes is in place before the
            // inherited tick runs.
            SteamGeneratorMultiblock.refreshAlternator(level, worldPosition);
        }
        super.serverTick();
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Defaults to invalid when the key is absent, so such an entity stays inactive until a
        // refresh sets the flag.
        this.structureValid = input.getBooleanOr("StructureValid", false);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putBoolean("StructureValid", this.structureValid);
    }
}
