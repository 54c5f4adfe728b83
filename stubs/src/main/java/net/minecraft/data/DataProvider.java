// Stand-in for net.minecraft.data.DataProvider (outside code not served here): only what the mod calls.
package net.minecraft.data;

public interface DataProvider {
}
