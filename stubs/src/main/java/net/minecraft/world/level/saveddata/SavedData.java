// Stand-in for net.minecraft.world.level.saveddata.SavedData (outside code not served here): only what the mod calls.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
}
