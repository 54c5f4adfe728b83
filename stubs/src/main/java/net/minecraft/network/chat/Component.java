// Stand-in for net.minecraft.network.chat.Component (outside code not served here): only what the mod calls.
package net.minecraft.network.chat;

public interface Component {
}
