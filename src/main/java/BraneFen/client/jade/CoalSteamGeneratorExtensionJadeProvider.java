/*
 * Adds coal generator machine stats to the tooltip and swaps its icon. `getIcon` shows the item
 * resolved by the support class for the generator and extension blocks. `appendTooltip` delegates
 * the stat lines to the support class once a master position resolves.
 */
package BraneFen.client.jade;

import BraneFen.registry.ModBlocks;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.Element;
import snownee.jade.api.ui.JadeUI;

public enum CoalSteamGeneratorExtensionJadeProvider implements IComponentProvider<BlockAccessor> {
    INSTANCE;

    private static final Identifier ID =
            Identifier.fromNamespaceAndPath("electrical_power", "coal_generator_extension");

    @Override
    public Element getIcon(BlockAccessor accessor, IPluginConfig config, Element currentIcon) {
        // Compares against the registered block instances by identity; any other block keeps the
        // icon Jade already chose.
        if (accessor.getBlock() != ModBlocks.COAL_STEAM_GENERATOR_EXTENSION.get()
                && accessor.getBlock() != ModBlocks.COAL_STEAM_GENERATOR.get()) {
            return currentIcon;
        }
        ItemStack display = CoalSteamGeneratorExtensionJadeSupport.resolveDisplayItem(accessor);
        // An empty display stack falls back to the current icon instead of showing an empty item.
        return display.isEmpty() ? currentIcon : JadeUI.item(display);
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        if (!CoalSteamGeneratorExtensionJadeSupport.isCoalGeneratorTarget(accessor)) {
            return;
        }
        // Without a master position no stats are appended. The cleanup provider then also leaves
        // Jade's default lines in place.
        if (CoalSteamGeneratorExtensionJadeSupport.resolveMasterPos(accessor) == null) {
            return;
        }
        CoalSteamGeneratorExtensionJadeSupport.appendMachineStats(tooltip, accessor);
    }

    @Override
    public Identifier getUid() {
        return ID;
    }

    @Override
    public int getDefaultPriority() {
        // Ordering value shared with the other coal providers; the name provider is at -10050 and
        // the cleanup provider at 5000.
        return -10_000;
    }
}
