// Stand-in for snownee.jade.api.callback.JadeTooltipCollectedCallback (outside code not served here): only what the mod calls.
package snownee.jade.api.callback;

import snownee.jade.api.Accessor;
import snownee.jade.api.ui.BoxElement;

@FunctionalInterface
public interface JadeTooltipCollectedCallback {
    void onTooltipCollected(BoxElement rootElement, Accessor accessor);
}
