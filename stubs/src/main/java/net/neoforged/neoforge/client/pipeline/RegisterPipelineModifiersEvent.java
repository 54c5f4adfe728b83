// Stand-in for net.neoforged.neoforge.client.pipeline.RegisterPipelineModifiersEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.client.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mod bus: registers pipeline modifiers by key (into RenderSystem, which applies the active one). */
public class RegisterPipelineModifiersEvent extends Event implements IModBusEvent {
    public void register(ResourceKey<PipelineModifier> key, PipelineModifier modifier) {
        RenderSystem.registerPipelineModifier(key, modifier);
    }
}
