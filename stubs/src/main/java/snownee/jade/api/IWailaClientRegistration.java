// Stand-in for snownee.jade.api.IWailaClientRegistration (outside code not served here): only what the mod calls.
package snownee.jade.api;

import net.minecraft.world.level.block.Block;
import snownee.jade.api.callback.JadeTooltipCollectedCallback;

public interface IWailaClientRegistration {
    void registerBlockComponent(IComponentProvider<BlockAccessor> provider, Class<? extends Block> target);

    void registerBlockIcon(IComponentProvider<BlockAccessor> provider, Class<? extends Block> target);

    void addTooltipCollectedCallback(int priority, JadeTooltipCollectedCallback callback);

    default void addTooltipCollectedCallback(JadeTooltipCollectedCallback callback) {
        addTooltipCollectedCallback(0, callback);
    }
}
