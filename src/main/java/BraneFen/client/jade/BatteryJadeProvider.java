/*
 * Turns the tag written by `BatteryJadeData` into tooltip lines: stored over maximum energy, then
 * either I/O rates or an incomplete-structure notice, then the member count. It removes Jade's
 * generic energy storage lines first, so energy is not listed twice.
 */
package BraneFen.client.jade;

import BraneFen.client.screen.BatteryScreen;
import BraneFen.world.block.BatteryBlock;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.JadeIds;
import snownee.jade.api.config.IPluginConfig;

/**
 * Jade tooltip for battery blocks: stored and maximum energy, input/output
 * rates, and the number of battery members in the structure.
 */
public enum BatteryJadeProvider implements IComponentProvider<BlockAccessor> {
    INSTANCE;

    private static final Identifier ID = Identifier.fromNamespaceAndPath("electrical_power", "battery");

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        if (!(accessor.getBlock() instanceof BatteryBlock)) {
            return;
        }

        CompoundTag serverData = accessor.getServerData();
        // A missing Energy key means the server provider wrote nothing, for example because no
        // master resolved. In that case Jade's own lines are left untouched.
        if (serverData == null || !serverData.contains(BatteryJadeData.ENERGY)) {
            return;
        }

        // All three universal energy storage variants are removed, whichever of them Jade would
        // have shown.
        tooltip.remove(JadeIds.UNIVERSAL_ENERGY_STORAGE);
        tooltip.remove(JadeIds.UNIVERSAL_ENERGY_STORAGE_DEFAULT);
        tooltip.remove(JadeIds.UNIVERSAL_ENERGY_STORAGE_DETAILED);

        long energy = serverData.getLong(BatteryJadeData.ENERGY).orElse(0L);
        long capacity = serverData.getLong(BatteryJadeData.CAPACITY).orElse(0L);
        int input = serverData.getInt(BatteryJadeData.INPUT).orElse(0);
        int output = serverData.getInt(BatteryJadeData.OUTPUT).orElse(0);
        // If a key is absent, members falls back to 1 and validity to false, so a partial tag
        // shows the incomplete notice.
        int members = serverData.getInt(BatteryJadeData.MEMBERS).orElse(1);
        boolean valid = serverData.getBoolean(BatteryJadeData.VALID).orElse(false);

        tooltip.add(Component.translatable("message.electrical_power.jade.battery.energy",
                BatteryScreen.formatFe(energy),
                BatteryScreen.formatFe(capacity)));
        // Input/output rates are shown only for a valid structure. They are formatted with the
        // same FE formatter as the stored energy.
        if (valid) {
            tooltip.add(Component.translatable("message.electrical_power.jade.battery.io",
                    BatteryScreen.formatFe(input),
                    BatteryScreen.formatFe(output)));
        } else {
            tooltip.add(Component.translatable("message.electrical_power.jade.battery.incomplete"));
        }
        tooltip.add(Component.translatable("message.electrical_power.jade.battery.members", members));
    }

    @Override
    public Identifier getUid() {
        return ID;
    }

    @Override
    public int getDefaultPriority() {
        return -5000;
    }
}
