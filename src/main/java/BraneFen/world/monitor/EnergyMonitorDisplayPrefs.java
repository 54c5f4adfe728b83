/*
 * Carries the energy monitor's display settings and moves them into and out of either
 * ValueOutput/ValueInput or a CompoundTag under the same six keys. Each load path fills an absent
 * key with the field's starting default and clamps the font scale to 5..30. copyFrom takes over
 * another instance's settings wholesale, and fontScale turns the stored tenths into a multiplier.
 */
package BraneFen.world.monitor;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * 能量监视器显示偏好，可写入 / 读出 ValueOutput、ValueInput 或 CompoundTag:
 * <ul>
 *   <li>{@link #showTotals}: 是否显示总传递量</li>
 *   <li>{@link #showNames}: 是否显示名称</li>
 *   <li>{@link #useFePerSecond}: 流量单位 {@code /tick} vs {@code /s}</li>
 *   <li>{@link #sortMode}: 排序方式</li>
 *   <li>{@link #fontScaleTenths}: 字体缩放 ×10 存储 (读取时限制在 5..30, 实际 0.5..3.0); 默认 10 = 1.0x</li>
 *   <li>{@link #themeColor}: 主色（ARGB）；默认 0xFFE0E0E0</li>
 * </ul>
 */
public final class EnergyMonitorDisplayPrefs {

	/**
	 * The field defaults match the fallbacks in both load methods, so a fresh instance equals one
	 * loaded from an empty tag.
	 */
	public boolean showTotals = true;
	public boolean showNames = true;
	public boolean useFePerSecond = false;
	public int sortMode = 0;
	/** 字体缩放 ×10 存储, 范围 5..30 (0.5x..3.0x); 默认 10 = 1.0x. */
	public int fontScaleTenths = 10;
	/** 主色（ARGB）。默认 0xFFE0E0E0。 */
	public int themeColor = 0xFFE0E0E0;

	/**
	 * Writes the fields unchanged; the font-scale clamp is applied only when reading.
	 */
	public void save(ValueOutput output) {
		output.putBoolean("ShowTotals", showTotals);
		output.putBoolean("ShowNames", showNames);
		output.putBoolean("UseFePerSec", useFePerSecond);
		output.putInt("SortMode", sortMode);
		output.putInt("FontScale", fontScaleTenths);
		output.putInt("ThemeColor", themeColor);
	}

	public void load(ValueInput input) {
		showTotals = input.getBooleanOr("ShowTotals", true);
		showNames = input.getBooleanOr("ShowNames", true);
		useFePerSecond = input.getBooleanOr("UseFePerSec", false);
		sortMode = input.getIntOr("SortMode", 0);
		// Clamp example: a stored 2 reads as 5 (0.5x), 45 reads as 30 (3.0x), and a missing key
		// reads as 10.
		fontScaleTenths = Math.max(5, Math.min(30, input.getIntOr("FontScale", 10)));
		themeColor = input.getIntOr("ThemeColor", 0xFFE0E0E0);
	}

	/**
	 * Uses the same key names and value types as save(ValueOutput).
	 */
	public void saveToTag(CompoundTag tag) {
		tag.putBoolean("ShowTotals", showTotals);
		tag.putBoolean("ShowNames", showNames);
		tag.putBoolean("UseFePerSec", useFePerSecond);
		tag.putInt("SortMode", sortMode);
		tag.putInt("FontScale", fontScaleTenths);
		tag.putInt("ThemeColor", themeColor);
	}

	/**
	 * Applies the same defaults and the same 5..30 font-scale clamp as load(ValueInput).
	 */
	public void loadFromTag(CompoundTag tag) {
		showTotals = tag.getBooleanOr("ShowTotals", true);
		showNames = tag.getBooleanOr("ShowNames", true);
		useFePerSecond = tag.getBooleanOr("UseFePerSec", false);
		sortMode = tag.getIntOr("SortMode", 0);
		fontScaleTenths = Math.max(5, Math.min(30, tag.getIntOr("FontScale", 10)));
		themeColor = tag.getIntOr("ThemeColor", 0xFFE0E0E0);
	}

	/** 从其它实例拷贝全部字段. */
	public void copyFrom(EnergyMonitorDisplayPrefs other) {
		this.showTotals = other.showTotals;
		this.showNames = other.showNames;
		this.useFePerSecond = other.useFePerSecond;
		this.sortMode = other.sortMode;
		this.fontScaleTenths = other.fontScaleTenths;
		this.themeColor = other.themeColor;
	}

	/** 实际缩放倍率 = fontScaleTenths / 10. */
	public float fontScale() {
		// Float division makes 15 give 1.5 rather than an integer 1.
		return fontScaleTenths / 10.0F;
	}
}
