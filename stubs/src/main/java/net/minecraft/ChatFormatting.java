// Stand-in for net.minecraft.ChatFormatting (outside code not served here): only what the mod calls.
package net.minecraft;

public enum ChatFormatting {
}
