// Stand-in for snownee.jade.api.ui.BoxElement (outside code not served here): only what the mod calls.
package snownee.jade.api.ui;

import snownee.jade.impl.Tooltip;

public abstract class BoxElement implements Element {
    public abstract Tooltip getTooltip();
}
