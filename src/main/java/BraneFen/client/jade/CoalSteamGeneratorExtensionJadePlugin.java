/*
 * Wires up Jade support for coal steam generators and their extensions. On the common side, the
 * server data provider is registered for both block classes and both block entity classes. On the
 * client side, the stats provider supplies both the tooltip component and the icon, and the name
 * and cleanup providers are added for both block classes. A tooltip-collected callback repeats the
 * name check once the tooltip is fully collected.
 */
package BraneFen.client.jade;

import BraneFen.world.block.CoalSteamGeneratorBlock;
import BraneFen.world.block.CoalSteamGeneratorExtensionBlock;
import BraneFen.world.blockentity.CoalSteamGeneratorBlockEntity;
import BraneFen.world.blockentity.CoalSteamGeneratorExtensionBlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.impl.ui.BoxElementImpl;

@WailaPlugin
public final class CoalSteamGeneratorExtensionJadePlugin implements IWailaPlugin {

    @Override
    public void register(IWailaCommonRegistration registration) {
        // Registering against block and block entity classes for both blocks lets data be
        // requested whichever part of the structure is looked at.
        registration.registerBlockDataProvider(
                CoalSteamGeneratorExtensionJadeData.INSTANCE, CoalSteamGeneratorExtensionBlock.class);
        registration.registerBlockDataProvider(
                CoalSteamGeneratorExtensionJadeData.INSTANCE, CoalSteamGeneratorExtensionBlockEntity.class);
        registration.registerBlockDataProvider(
                CoalSteamGeneratorExtensionJadeData.INSTANCE, CoalSteamGeneratorBlock.class);
        registration.registerBlockDataProvider(
                CoalSteamGeneratorExtensionJadeData.INSTANCE, CoalSteamGeneratorBlockEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(
                CoalSteamGeneratorExtensionJadeProvider.INSTANCE, CoalSteamGeneratorExtensionBlock.class);
        // The icon is registered separately from the component, so the display item replaces
        // Jade's icon as well as adding lines.
        registration.registerBlockIcon(
                CoalSteamGeneratorExtensionJadeProvider.INSTANCE, CoalSteamGeneratorExtensionBlock.class);
        registration.registerBlockComponent(
                CoalSteamGeneratorExtensionJadeProvider.INSTANCE, CoalSteamGeneratorBlock.class);
        registration.registerBlockIcon(
                CoalSteamGeneratorExtensionJadeProvider.INSTANCE, CoalSteamGeneratorBlock.class);
        registration.registerBlockComponent(
                CoalSteamGeneratorExtensionJadeNameProvider.INSTANCE, CoalSteamGeneratorExtensionBlock.class);
        registration.registerBlockComponent(
                CoalSteamGeneratorExtensionJadeNameProvider.INSTANCE, CoalSteamGeneratorBlock.class);
        registration.registerBlockComponent(
                CoalSteamGeneratorExtensionJadeCleanupProvider.INSTANCE, CoalSteamGeneratorExtensionBlock.class);
        registration.registerBlockComponent(
                CoalSteamGeneratorExtensionJadeCleanupProvider.INSTANCE, CoalSteamGeneratorBlock.class);

        // Runs after every component has contributed, with the same checks as the name provider,
        // so the steam assembly name is applied to the finished tooltip.
        registration.addTooltipCollectedCallback(-11000, (boxElement, accessor) -> {
            // Entity and other non-block accessors are ignored.
            if (!(accessor instanceof BlockAccessor blockAccessor)) {
                return;
            }
            if (!CoalSteamGeneratorExtensionJadeSupport.isCoalGeneratorTarget(blockAccessor)) {
                return;
            }
            if (CoalSteamGeneratorExtensionJadeSupport.resolveMasterPos(blockAccessor) == null) {
                return;
            }
            if (CoalSteamGeneratorExtensionJadeSupport.isSteamAssemblyDisplay(blockAccessor)) {
                CoalSteamGeneratorExtensionJadeSupport.applyDisplayName(boxElement.getTooltip(), blockAccessor);
            }
            // The box is resized after the name may have changed width. The `instanceof` guard
            // skips the resize when the box is a different `Element` type.
            if (boxElement instanceof BoxElementImpl impl) {
                impl.updateSize();
            }
        });
    }
}
