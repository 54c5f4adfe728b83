// Stand-in for net.minecraft.client.renderer.item.ItemStackRenderState (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** The item a resolver put here and how it is displayed; submitting it submits that item. */
public class ItemStackRenderState {
    @Nullable
    private ItemStack stack;
    private ItemDisplayContext displayContext = ItemDisplayContext.NONE;

    public void clear() {
        stack = null;
        displayContext = ItemDisplayContext.NONE;
    }

    public boolean isEmpty() {
        return stack == null;
    }

    void set(ItemStack stack, ItemDisplayContext displayContext) {
        this.stack = stack.copy();
        this.displayContext = displayContext;
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
        if (stack != null) {
            collector.submitItem(poseStack, stack, displayContext, lightCoords, overlayCoords, outlineColor);
        }
    }
}
