// Stand-in for net.minecraft.client.renderer.item.ItemModelResolver (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Fills an item render state for a stack; an empty stack leaves it empty. */
public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState renderState, ItemStack stack, ItemDisplayContext displayContext,
                                 @Nullable Level level, @Nullable LivingEntity entity, int seed) {
        renderState.clear();
        if (!stack.isEmpty()) {
            renderState.set(stack, displayContext);
        }
    }
}
