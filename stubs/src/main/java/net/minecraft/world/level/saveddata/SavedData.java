// Stand-in for net.minecraft.world.level.saveddata.SavedData (outside code not served here): only what the mod calls.
package net.minecraft.world.level.saveddata;

/** Level-wide data kept by the level's DimensionDataStorage; dirty data is written on save. */
public abstract class SavedData {
    private boolean dirty;

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }
}
