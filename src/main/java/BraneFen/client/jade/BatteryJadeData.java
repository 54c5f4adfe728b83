/*
 * Server-side Jade data provider for batteries. For a battery block entity it resolves the
 * structure's master and writes the master's energy, capacity, input/output rates, member count
 * and structure validity under the keys that `BatteryJadeProvider` reads. It writes nothing when
 * the target is not a battery entity or has no master.
 */
package BraneFen.client.jade;

import BraneFen.world.block.BatteryBlock;
import BraneFen.world.blockentity.BatteryBlockEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.ContainerData;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IServerDataProvider;

public enum BatteryJadeData implements IServerDataProvider<BlockAccessor> {
    INSTANCE;

    private static final Identifier ID = Identifier.fromNamespaceAndPath("electrical_power", "battery_data");

    /**
     * Tag keys shared with `BatteryJadeProvider` in the same package.
     */
    static final String ENERGY = "Energy";
    static final String CAPACITY = "Capacity";
    static final String INPUT = "Input";
    static final String OUTPUT = "Output";
    static final String MEMBERS = "Members";
    static final String VALID = "Valid";

    @Override
    public void appendServerData(CompoundTag tag, BlockAccessor accessor) {
        if (!(accessor.getBlockEntity() instanceof BatteryBlockEntity be)) {
            return;
        }

        BatteryBlockEntity master = be.resolveMaster();
        if (master == null) {
            return;
        }

        ContainerData data = master.getDataAccess();
        // `ContainerData` carries ints, so each 64-bit value is split across two slots, with the
        // low word at 0/2 and the high word at 1/3. The mask stops a negative low word from
        // sign-extending: a low word of -1 with a high word of 0 gives 4294967295, not -1.
        long energy = ((long) data.get(1) << 32) | ((long) data.get(0) & 0xFFFFFFFFL);
        long capacity = ((long) data.get(3) << 32) | ((long) data.get(2) & 0xFFFFFFFFL);

        tag.putLong(ENERGY, energy);
        tag.putLong(CAPACITY, capacity);
        tag.putInt(INPUT, data.get(4));
        tag.putInt(OUTPUT, data.get(5));
        tag.putInt(MEMBERS, master.getMemberCount());
        tag.putBoolean(VALID, master.isStructureValid());
    }

    @Override
    public Identifier getUid() {
        return ID;
    }

    @Override
    public boolean shouldRequestData(BlockAccessor accessor) {
        // Data is requested only while the looked-at block is a `BatteryBlock`.
        return accessor.getBlock() instanceof BatteryBlock;
    }
}
