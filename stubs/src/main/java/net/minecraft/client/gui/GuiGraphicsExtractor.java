// Stand-in for net.minecraft.client.gui.GuiGraphicsExtractor (outside code not served here): only what the mod calls.
package net.minecraft.client.gui;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Records what a screen draws, in order, and draws nothing. Each call becomes one {@link Drawn}
 * entry with its position already moved by the current pose, the scissor active at the time, and
 * what was drawn (text as a plain string, a texture id, a sprite, an item stack, tooltip lines, a
 * picture-in-picture state); a blit asks the texture manager for its texture (a missing one is
 * recorded there). Read the record with {@link #drawn()}, {@link #drawn(String)},
 * {@link #texts()} and {@link #tooltip()}.
 */
public class GuiGraphicsExtractor {
    /** kind: text, fill, blit, sprite, item, item_decorations, tooltip, pip. */
    public record Drawn(String kind, @Nullable Object subject, int x, int y, int width, int height, int color,
                        @Nullable RenderPipeline pipeline, @Nullable ScreenRectangle scissor) {
    }

    /**
     * Unlike the game's class, drawing calls here only append to the record; apart from
     * picture-in-picture states, nothing is submitted to the GuiRenderState.
     */
    private final List<Drawn> drawn = new ArrayList<>();
    private final Deque<ScreenRectangle> scissors = new ArrayDeque<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final GuiRenderState renderState;
    @Nullable
    private List<String> tooltip;

    public GuiGraphicsExtractor() {
        this(new GuiRenderState());
    }

    public GuiGraphicsExtractor(GuiRenderState renderState) {
        this.renderState = renderState;
    }

    public List<Drawn> drawn() {
        return List.copyOf(drawn);
    }

    public List<Drawn> drawn(String kind) {
        return drawn.stream().filter(d -> d.kind().equals(kind)).toList();
    }

    /** Every string drawn as text, in drawing order. */
    public List<String> texts() {
        return drawn("text").stream().map(d -> (String) d.subject()).toList();
    }

    /** The lines of the tooltip set for the next frame (the last one set wins), or null. */
    @Nullable
    public List<String> tooltip() {
        return tooltip;
    }

    public GuiRenderState renderState() {
        return renderState;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    private void record(String kind, @Nullable Object subject, int x, int y, int width, int height, int color,
                        @Nullable RenderPipeline pipeline) {
        // Only the origin goes through the pose; the recorded width and height stay unscaled,
        // while the game applies the whole pose to what it draws.
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        drawn.add(new Drawn(kind, subject, Math.round(p.x), Math.round(p.y), width, height, color, pipeline, peekScissorStack()));
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        int minX = Math.min(x0, x1);
        int minY = Math.min(y0, y1);
        record("fill", null, minX, minY, Math.abs(x1 - x0), Math.abs(y1 - y0), color, null);
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    /**
     * The shadow flag is ignored here; the game draws a drop shadow when it is true.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        record("text", text, x, y, font.width(text), font.lineHeight, color, null);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text.getString(), x, y, color, true);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        centeredText(font, text.getString(), centerX, y, color);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight, -1);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight, int color) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight, color);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, regionWidth, regionHeight, textureWidth, textureHeight, -1);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
        // The u, v, region and texture sizes are not recorded, so two blits of different parts of
        // one texture look alike in the record.
        Minecraft.getInstance().getTextureManager().find(texture);
        record("blit", texture, x, y, width, height, color, pipeline);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        blitSprite(pipeline, sprite, x, y, width, height, -1);
    }

    /**
     * The sprite id is recorded without an atlas lookup, unlike the game, which resolves it to a
     * sprite first.
     */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
        record("sprite", sprite, x, y, width, height, color, pipeline);
    }

    public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int width, int height) {
        blitSprite(pipeline, sprite, x, y, width, height, -1);
    }

    public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int width, int height, int color) {
        record("sprite", sprite, x, y, width, height, color, pipeline);
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            record("item", stack.copy(), x, y, 16, 16, -1, null);
        }
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            record("item_decorations", stack.copy(), x, y, 16, 16, -1, null);
        }
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int mouseX, int mouseY) {
        // Only the hover name is recorded, where the game shows the item's full tooltip lines.
        setTooltip(List.of(stack.getHoverName().getString()), mouseX, mouseY);
    }

    /**
     * The tooltip image is ignored here, while the game draws it.
     */
    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<?> image, int mouseX, int mouseY) {
        setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int mouseX, int mouseY) {
        setTooltip(lines.stream().map(Component::getString).toList(), mouseX, mouseY);
    }

    private void setTooltip(List<String> lines, int mouseX, int mouseY) {
        this.tooltip = List.copyOf(lines);
        drawn.add(new Drawn("tooltip", this.tooltip, mouseX, mouseY, 0, 0, -1, null, null));
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        Vector2f a = pose.transformPosition(x0, y0, new Vector2f());
        Vector2f b = pose.transformPosition(x1, y1, new Vector2f());
        ScreenRectangle rect = new ScreenRectangle(Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.abs(b.x - a.x)), Math.round(Math.abs(b.y - a.y)));
        ScreenRectangle outer = scissors.peek();
        scissors.push(outer == null ? rect : rect.intersection(outer));
    }

    public void disableScissor() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
    }

    @Nullable
    public ScreenRectangle peekScissorStack() {
        return scissors.peek();
    }

    public void submitPictureInPictureRenderState(PictureInPictureRenderState state) {
        renderState.submitPicturesInPictureState(state);
        drawn.add(new Drawn("pip", state, state.x0(), state.y0(), state.x1() - state.x0(), state.y1() - state.y0(), -1, null,
                state.scissorArea()));
    }
}
