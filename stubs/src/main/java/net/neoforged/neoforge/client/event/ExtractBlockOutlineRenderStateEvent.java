// Stand-in for net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.bus.api.Event;

/** Fired on NeoForge.EVENT_BUS while the outline of the looked-at block is extracted; keeps added custom renderers. */
public class ExtractBlockOutlineRenderStateEvent extends Event {
    private final Level level;
    private final BlockPos pos;
    private final BlockState state;
    private final CollisionContext collisionContext;
    private final boolean inTranslucentPass;
    private final List<CustomBlockOutlineRenderer> customRenderers = new ArrayList<>();

    public ExtractBlockOutlineRenderStateEvent(Level level, BlockPos pos, BlockState state, CollisionContext collisionContext,
                                               boolean inTranslucentPass) {
        this.level = level;
        this.pos = pos;
        this.state = state;
        this.collisionContext = collisionContext;
        this.inTranslucentPass = inTranslucentPass;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    public BlockState getBlockState() {
        return state;
    }

    public CollisionContext getCollisionContext() {
        return collisionContext;
    }

    public boolean isInTranslucentPass() {
        return inTranslucentPass;
    }

    public void addCustomRenderer(CustomBlockOutlineRenderer renderer) {
        customRenderers.add(renderer);
    }

    public List<CustomBlockOutlineRenderer> getCustomRenderers() {
        return List.copyOf(customRenderers);
    }

    /** Draws an outline instead of (true) or in addition to (false) the vanilla one. */
    @FunctionalInterface
    public interface CustomBlockOutlineRenderer {
        boolean render(BlockOutlineRenderState renderState, SubmitNodeCollector collector, PoseStack poseStack,
                       LevelRenderState levelRenderState);
    }
}
