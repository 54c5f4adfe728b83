/*
 * Holds static pixel positions and sizes for a tiered machine screen, plus the texture it draws in
 * the processor cell. The layout has an energy sprite on the left, 24-pixel slot decorations drawn
 * offset from each slot, and a glass overlay. On the right is an energy or fluid panel with its
 * fill gauge, and the processor slot sits below. All fields are static finals, and the private
 * constructor blocks instantiation.
 */
package BraneFen.world.menu;

import net.minecraft.resources.Identifier;

/**
 * 分级机器 GUI 布局常量（像素坐标与尺寸）。
 */
public final class TieredMachineGuiLayout {

	/**
	 * Texture from the electrical_power namespace, drawn 16×16 at PROCESSOR_DECOR_X/Y over the
	 * processor slot.
	 */
	public static final Identifier PROCESSOR_DECOR_TEXTURE =
			Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/empty_processor.png");

	/** 左侧能量条精灵左上角与尺寸。 */
	public static final int ENERGY_SPRITE_X = 9;
	public static final int ENERGY_SPRITE_Y = 18;
	public static final int ENERGY_SPRITE_W = 24;
	public static final int ENERGY_SPRITE_H = 48;

	/** 槽位装饰贴图尺寸及相对槽位的偏移。 */
	public static final int SLOT_DECOR_TEX_W = 24;
	public static final int SLOT_DECOR_TEX_H = 24;
	/**
	 * For a 16-pixel slot, the -4 offsets and the 24-pixel texture leave a 4-pixel border on every
	 * side of the slot.
	 */
	public static final int SLOT_TEXTURE_OFFSET_X = -4;
	public static final int SLOT_TEXTURE_OFFSET_Y = -4;

	/** 次级槽位装饰贴图尺寸。 */
	public static final int SLOT_SECONDARY_DECOR_TEX_W = 24;
	public static final int SLOT_SECONDARY_DECOR_TEX_H = 24;

	/** 左侧玻璃罩贴图区域 (14, 23, 14, 31)。 */
	public static final int GLASSE_BLIT_X = 14;
	public static final int GLASSE_BLIT_Y = 23;
	public static final int GLASSE_BLIT_W = 14;
	/**
	 * The glass spans x 14..27 and y 23..53, inside the left energy sprite, which reaches x 32
	 * (9+24-1) and y 65 (18+48-1).
	 */
	public static final int GLASSE_BLIT_H = 31;

	/** 右侧能量条精灵左上角 X。 */
	public static final int ENERGY_SPRITE_RIGHT_X = 143;

	/** 右侧液体精灵面板坐标与尺寸。 */
	public static final int FLUID_SPRITE_X = 143;
	public static final int FLUID_SPRITE_Y = 18;
	public static final int FLUID_SPRITE_W = 24;
	public static final int FLUID_SPRITE_H = 48;

	/** 液体填充区左上角与尺寸 (14×38)。 */
	public static final int FLUID_GAUGE_X = 148;
	public static final int FLUID_GAUGE_Y = 23;
	public static final int FLUID_GAUGE_W = 14;
	public static final int FLUID_GAUGE_H = 38;

	/** 右侧玻璃罩贴图 X (=FLUID_GAUGE_X)。 */
	public static final int GLASSE_BLIT_RIGHT_X = FLUID_GAUGE_X;

	/** 处理器区域、槽位与装饰格左上角，装饰格为 16×16。 */
	public static final int PROCESSOR_AREA_X = 13;
	public static final int PROCESSOR_AREA_Y = 66;
	public static final int PROCESSOR_SLOT_X = 13;
	public static final int PROCESSOR_SLOT_Y = 66;
	public static final int PROCESSOR_DECOR_X = 13;
	public static final int PROCESSOR_DECOR_Y = 66;
	public static final int PROCESSOR_DECOR_W = 16;
	public static final int PROCESSOR_DECOR_H = 16;
	public static final int PROCESSOR_DECOR_TEX_W = 16;
	public static final int PROCESSOR_DECOR_TEX_H = 16;

	private TieredMachineGuiLayout() {
	}
}
