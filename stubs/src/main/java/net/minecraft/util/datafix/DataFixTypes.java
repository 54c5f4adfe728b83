// Stand-in for net.minecraft.util.datafix.DataFixTypes (outside code not served here): only what the mod calls.
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
