// Stand-in for net.minecraft.network.chat.CommonComponents (outside code not served here): only what the mod calls.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component GUI_DONE = Component.translatable("gui.done");

    private CommonComponents() {
    }
}
