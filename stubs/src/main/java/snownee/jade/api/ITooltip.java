// Stand-in for snownee.jade.api.ITooltip (outside code not served here): only what the mod calls.
package snownee.jade.api;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import snownee.jade.api.ui.Element;

public interface ITooltip {
    void add(Component component);

    void add(Element element);

    void add(int index, Component component, Identifier tag);

    void remove(Identifier tag);
}
