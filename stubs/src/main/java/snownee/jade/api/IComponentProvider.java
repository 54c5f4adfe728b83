// Stand-in for snownee.jade.api.IComponentProvider (outside code not served here): only what the mod calls.
package snownee.jade.api;

import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.Element;

public interface IComponentProvider<T extends Accessor> extends IJadeProvider {
    void appendTooltip(ITooltip tooltip, T accessor, IPluginConfig config);

    default Element getIcon(T accessor, IPluginConfig config, Element currentIcon) {
        return currentIcon;
    }
}
