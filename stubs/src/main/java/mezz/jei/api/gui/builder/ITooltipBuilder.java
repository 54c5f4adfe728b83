// Stand-in for mezz.jei.api.gui.builder.ITooltipBuilder (outside code not served here): only what the mod calls.
package mezz.jei.api.gui.builder;

import net.minecraft.network.chat.FormattedText;

public interface ITooltipBuilder {
    void add(FormattedText line);
}
