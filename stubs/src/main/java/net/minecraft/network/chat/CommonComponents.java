// Stand-in for net.minecraft.network.chat.CommonComponents (outside code not served here): only what the mod calls.
package net.minecraft.network.chat;

public class CommonComponents {
}
