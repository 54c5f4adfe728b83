// Stand-in for snownee.jade.impl.Tooltip (outside code not served here): only what the mod calls.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.jetbrains.annotations.Nullable;
import snownee.jade.api.ITooltip;
import snownee.jade.api.ui.Element;

/** Lines in order; each holds a Component or an Element and the tag it was added under. */
public class Tooltip implements ITooltip {
    public record Line(@Nullable Identifier tag, Object content) {
    }

    private final List<Line> lines = new ArrayList<>();
    /** Tag given to lines added without one (the uid of the provider that is appending). */
    @Nullable
    private Identifier currentTag;

    public void setCurrentTag(@Nullable Identifier tag) {
        currentTag = tag;
    }

    public List<Line> lines() {
        return List.copyOf(lines);
    }

    @Override
    public void add(Component component) {
        lines.add(new Line(currentTag, component));
    }

    @Override
    public void add(Element element) {
        lines.add(new Line(currentTag, element));
    }

    @Override
    public void add(int index, Component component, Identifier tag) {
        lines.add(index, new Line(tag, component));
    }

    @Override
    public void remove(Identifier tag) {
        lines.removeIf(line -> tag.equals(line.tag()));
    }
}
