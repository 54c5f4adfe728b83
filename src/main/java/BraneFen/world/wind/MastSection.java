/*
 * Three mast sections; each serializes to its lowercase name, which also forms part of the mast
 * model paths.
 */
package BraneFen.world.wind;

import net.minecraft.util.StringRepresentable;

public enum MastSection implements StringRepresentable {
    BASE("base"),
    MIDDLE("middle"),
    TOP("top");

    private final String name;

    MastSection(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return this.name;
    }
}
