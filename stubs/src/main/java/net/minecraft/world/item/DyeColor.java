// Stand-in for net.minecraft.world.item.DyeColor (outside code not served here): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.material.MapColor;

/** The 16 dye colours in their game order (id 0 = white ... 15 = black). */
public enum DyeColor implements StringRepresentable {
    WHITE("white", MapColor.SNOW, 0xF9FFFE),
    ORANGE("orange", MapColor.COLOR_ORANGE, 0xF9801D),
    MAGENTA("magenta", MapColor.COLOR_MAGENTA, 0xC74EBD),
    LIGHT_BLUE("light_blue", MapColor.COLOR_LIGHT_BLUE, 0x3AB3DA),
    YELLOW("yellow", MapColor.COLOR_YELLOW, 0xFED83D),
    LIME("lime", MapColor.COLOR_LIGHT_GREEN, 0x80C71F),
    PINK("pink", MapColor.COLOR_PINK, 0xF38BAA),
    GRAY("gray", MapColor.COLOR_GRAY, 0x474F52),
    LIGHT_GRAY("light_gray", MapColor.COLOR_LIGHT_GRAY, 0x9D9D97),
    CYAN("cyan", MapColor.COLOR_CYAN, 0x169C9C),
    PURPLE("purple", MapColor.COLOR_PURPLE, 0x8932B8),
    BLUE("blue", MapColor.COLOR_BLUE, 0x3C44AA),
    BROWN("brown", MapColor.COLOR_BROWN, 0x835432),
    GREEN("green", MapColor.COLOR_GREEN, 0x5E7C16),
    RED("red", MapColor.COLOR_RED, 0xB02E26),
    BLACK("black", MapColor.COLOR_BLACK, 0x1D1D21);

    private final String name;
    private final MapColor mapColor;
    private final int textureDiffuseColor;

    DyeColor(String name, MapColor mapColor, int rgb) {
        this.name = name;
        this.mapColor = mapColor;
        this.textureDiffuseColor = 0xFF000000 | rgb;
    }

    public int getId() {
        return ordinal();
    }

    public MapColor getMapColor() {
        return mapColor;
    }

    /** Opaque ARGB tint of this dye. */
    public int getTextureDiffuseColor() {
        return textureDiffuseColor;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /** The colour with this id; out-of-range ids give white. */
    public static DyeColor byId(int id) {
        DyeColor[] values = values();
        return id >= 0 && id < values.length ? values[id] : WHITE;
    }
}
