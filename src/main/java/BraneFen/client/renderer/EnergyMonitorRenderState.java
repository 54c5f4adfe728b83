/*
 * Carries the per-frame data for one monitor wall from EnergyMonitorRenderer.extractRenderState to
 * its submit, which draws only when shouldRender is true and lines is non-empty.
 */
package BraneFen.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

public class EnergyMonitorRenderState extends BlockEntityRenderState {
    public boolean shouldRender;
    public Direction facing = Direction.NORTH;
    public int width = 1;
    public int height = 1;

    public float originLocalX;
    public float originLocalY;
    public float originLocalZ = 0.51F;

    public boolean showTotals = true;
    public boolean showNames = true;
    public boolean useFePerSec;
    public float fontScale = 1.0F;
    public int themeColor = 0xFFE0E0E0;
    public int totalIn;
    public int totalOut;
    public List<String> lines = new ArrayList<>();
    /**
     * Runs parallel to lines, with entry i coloring line i. Missing entries fall back to
     * themeColor.
     */
    public List<Integer> lineColors = new ArrayList<>();
}
