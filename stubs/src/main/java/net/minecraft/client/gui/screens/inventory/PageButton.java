// Stand-in for net.minecraft.client.gui.screens.inventory.PageButton (outside code not served here): only what the mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** The book's 23x13 forward/back arrow button. */
public class PageButton extends Button {
    private final boolean isForward;

    /**
     * playTurnSound is ignored here; in the game, true makes a press play the book's page-turn
     * sound.
     */
    public PageButton(int x, int y, boolean isForward, OnPress onPress, boolean playTurnSound) {
        super(x, y, 23, 13, Component.empty(), onPress, DEFAULT_NARRATION);
        this.isForward = isForward;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        String sprite = isForward ? "widget/page_forward" : "widget/page_backward";
        if (isMouseOver(mouseX, mouseY)) {
            sprite += "_highlighted";
        }
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace(sprite), getX(), getY(), 23, 13);
    }
}
