/*
 * Replaces the tooltip name with the steam generator display name. Three checks must pass first:
 * the target is a coal generator block, a master position resolves, and the support class reports
 * that the steam assembly is being displayed. Otherwise Jade's name is left as it is.
 */
package BraneFen.client.jade;

import net.minecraft.resources.Identifier;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/** Applies the steam generator display name when the steam assembly is shown. */
public enum CoalSteamGeneratorExtensionJadeNameProvider implements IComponentProvider<BlockAccessor> {
    INSTANCE;

    private static final Identifier ID =
            Identifier.fromNamespaceAndPath("electrical_power", "coal_generator_extension_name");

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        if (!CoalSteamGeneratorExtensionJadeSupport.isCoalGeneratorTarget(accessor)) {
            return;
        }
        if (CoalSteamGeneratorExtensionJadeSupport.resolveMasterPos(accessor) == null) {
            return;
        }
        if (!CoalSteamGeneratorExtensionJadeSupport.isSteamAssemblyDisplay(accessor)) {
            return;
        }
        CoalSteamGeneratorExtensionJadeSupport.applyDisplayName(tooltip, accessor);
    }

    @Override
    public Identifier getUid() {
        return ID;
    }

    @Override
    public int getDefaultPriority() {
        // Sits just below the stats provider's -10000 among the coal providers.
        return -10050;
    }
}
