// Stand-in for snownee.jade.api.ui.JadeUI (outside code not served here): only what the mod calls.
package snownee.jade.api.ui;

import net.minecraft.world.item.ItemStack;

public final class JadeUI {
    public record ItemElement(ItemStack stack) implements Element {
    }

    public record ProgressArrow(float progress) implements Element {
    }

    private JadeUI() {
    }

    public static Element item(ItemStack stack) {
        return new ItemElement(stack);
    }

    public static Element progressArrow(float progress) {
        return new ProgressArrow(progress);
    }
}
