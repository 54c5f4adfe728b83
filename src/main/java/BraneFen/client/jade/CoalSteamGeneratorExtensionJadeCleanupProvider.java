/*
 * Removes the universal machine lines from coal steam generator tooltips. It does this only when
 * the target passes the support check and resolves to a master, leaving the lines added by
 * `CoalSteamGeneratorExtensionJadeProvider`.
 */
package BraneFen.client.jade;

import net.minecraft.resources.Identifier;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/**
 * Strips the universal machine lines from coal generator tooltips only.
 */
public enum CoalSteamGeneratorExtensionJadeCleanupProvider implements IComponentProvider<BlockAccessor> {
    INSTANCE;

    private static final Identifier ID =
            Identifier.fromNamespaceAndPath("electrical_power", "coal_generator_extension_cleanup");

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        if (!CoalSteamGeneratorExtensionJadeSupport.isCoalGeneratorTarget(accessor)) {
            return;
        }
        // Without a resolved master nothing is stripped, so Jade's default machine lines stay
        // visible.
        if (CoalSteamGeneratorExtensionJadeSupport.resolveMasterPos(accessor) == null) {
            return;
        }
        CoalSteamGeneratorExtensionJadeSupport.stripUniversalMachineLines(tooltip);
    }

    @Override
    public Identifier getUid() {
        return ID;
    }

    @Override
    public int getDefaultPriority() {
        // Highest priority of the coal providers in this package; the stats provider uses -10000
        // and the name provider -10050.
        return 5000;
    }
}
