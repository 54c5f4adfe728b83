// Stand-in for net.neoforged.neoforge.client.pipeline.RegisterPipelineModifiersEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.client.pipeline;

public class RegisterPipelineModifiersEvent {
}
