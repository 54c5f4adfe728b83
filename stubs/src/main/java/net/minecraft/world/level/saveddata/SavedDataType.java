// Stand-in for net.minecraft.world.level.saveddata.SavedDataType (outside code not served here): only what the mod calls.
package net.minecraft.world.level.saveddata;

public class SavedDataType<T> {
}
