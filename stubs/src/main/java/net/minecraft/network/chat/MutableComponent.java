// Stand-in for net.minecraft.network.chat.MutableComponent (outside code not served here): only what the mod calls.
package net.minecraft.network.chat;

public class MutableComponent {
}
