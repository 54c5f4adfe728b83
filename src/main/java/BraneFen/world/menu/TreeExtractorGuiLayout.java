/*
 * Holds the fixed top-left pixel of the tree extractor screen's central slot.
 */
package BraneFen.world.menu;

/**
 * 树木提取器 GUI 坐标。
 */
public final class TreeExtractorGuiLayout {

	/** 中央槽左上角。 */
	public static final int CENTER_SLOT_X = 79;
	public static final int CENTER_SLOT_Y = 32;

	private TreeExtractorGuiLayout() {
	}
}
