/*
 * Per-frame data for a lithography machine renderer: two input stacks that start empty, a facing
 * that starts as north, and one reusable item render state per input.
 */
package BraneFen.client.renderer;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

public class LithographyMachineRenderState extends BlockEntityRenderState {
    public ItemStack inputA = ItemStack.EMPTY;
    public ItemStack inputB = ItemStack.EMPTY;
    
    public Direction facing = Direction.NORTH;

    public final ItemStackRenderState renderStateA = new ItemStackRenderState();
    public final ItemStackRenderState renderStateB = new ItemStackRenderState();
}
