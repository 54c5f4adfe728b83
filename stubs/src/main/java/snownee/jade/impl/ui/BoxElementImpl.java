// Stand-in for snownee.jade.impl.ui.BoxElementImpl (outside code not served here): only what the mod calls.
package snownee.jade.impl.ui;

import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;
import snownee.jade.api.ui.BoxElement;
import snownee.jade.api.ui.Element;
import snownee.jade.impl.Tooltip;

/** The tooltip box: its lines, its icon, and a size counted from the lines (text columns by rows). */
public class BoxElementImpl extends BoxElement {
    private final Tooltip tooltip;
    @Nullable
    private final Element icon;
    private int columns;
    private int rows;

    public BoxElementImpl(Tooltip tooltip, @Nullable Element icon) {
        this.tooltip = tooltip;
        this.icon = icon;
        updateSize();
    }

    @Override
    public Tooltip getTooltip() {
        return tooltip;
    }

    @Nullable
    public Element getIcon() {
        return icon;
    }

    public int columns() {
        return columns;
    }

    public int rows() {
        return rows;
    }

    public void updateSize() {
        rows = tooltip.lines().size();
        columns = 0;
        for (Tooltip.Line line : tooltip.lines()) {
            int width = line.content() instanceof Component text ? text.getString().length() : 1;
            columns = Math.max(columns, width);
        }
    }
}
