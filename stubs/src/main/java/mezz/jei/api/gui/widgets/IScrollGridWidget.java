// Stand-in for mezz.jei.api.gui.widgets.IScrollGridWidget (outside code not served here): only what the mod calls.
package mezz.jei.api.gui.widgets;

import mezz.jei.api.gui.placement.HorizontalAlignment;
import mezz.jei.api.gui.placement.VerticalAlignment;

public interface IScrollGridWidget {
    IScrollGridWidget setPosition(int x, int y, int availableWidth, int availableHeight,
            HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment);
}
