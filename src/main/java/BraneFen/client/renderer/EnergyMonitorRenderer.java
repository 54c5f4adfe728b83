/*
 * Draws the text of a multi-block energy monitor wall on its front face. extractRenderState
 * resolves the wall and acts only on its origin block, skipping cameras behind the face. It picks
 * a data source, preferring the origin's master, and turns its prefs, relays and totals into
 * colored lines. submit rotates into the wall's frame and moves to its top-left inner corner. It
 * scales the text so the lines fit inside the bezels and drops rows that still overflow. A static
 * per-frame set lets each origin submit its text only once per frame.
 */
package BraneFen.client.renderer;

import BraneFen.client.EnergyMonitorClientTexts;
import BraneFen.world.blockentity.EnergyMonitorBlockEntity;
import BraneFen.world.monitor.EnergyMonitorDisplayPrefs;
import BraneFen.world.monitor.LinkedRelaySnapshot;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class EnergyMonitorRenderer implements BlockEntityRenderer<EnergyMonitorBlockEntity, EnergyMonitorRenderState> {
    /**
     * Bezel margins are in block units and are subtracted from the wall size to get the text area.
     * The bottom margin is the widest.
     */
    private static final float BEZEL_LEFT = 0.14F;
    private static final float BEZEL_RIGHT = 0.14F;
    private static final float BEZEL_TOP = 0.13F;
    private static final float BEZEL_BOTTOM = 0.20F;
    /**
     * Line height and padding are in font pixels, before scaling to blocks.
     */
    private static final float LINE_HEIGHT_PX = 10.0F;
    private static final float PAD_PX = 2.0F;
    /**
     * The scale range is in blocks per font pixel. The clamp in submit actually allows up to twice
     * MAX_TEXT_SCALE (0.08) when fontScale is large.
     */
    private static final float MAX_TEXT_SCALE = 0.040F;
    private static final float MIN_TEXT_SCALE = 0.006F;
    // 按帧去重：一面墙每帧只提交一组文字
    private static long lastDedupeGameTime = Long.MIN_VALUE;
    /**
     * Together with lastDedupeGameTime, this holds the frame key last seen by claimOnceThisFrame.
     * MIN_VALUE starting values make the first claim always begin a new frame.
     */
    private static int lastDedupePartialBits = Integer.MIN_VALUE;
    /**
     * Origins already submitted in the current frame. Immutable copies are stored so that a
     * mutable position cannot change a key after insertion.
     */
    private static final Set<BlockPos> renderedOriginsThisFrame = new HashSet<>();

    private final Font font;

    public EnergyMonitorRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.font();
    }

    @Override
    public EnergyMonitorRenderState createRenderState() {
        return new EnergyMonitorRenderState();
    }

    @Override
    public void extractRenderState(EnergyMonitorBlockEntity blockEntity, EnergyMonitorRenderState state, float partialTick, Vec3 cameraPosition, @Nullable ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        // The default extraction fills blockPos and lightCoords, which submit reads later.
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPosition, crumblingOverlay);
        // Extraction runs before this frame's submits, so the next claim starts a new frame even
        // when game time and partial tick stand still.
        lastDedupeGameTime = Long.MIN_VALUE;
        // Cleared first, so every early return below leaves a state that submit skips.
        state.shouldRender = false;
        state.lines = List.of();
        state.lineColors = List.of();

        Level level = blockEntity.getLevel();
        if (level == null) {
            return;
        }
        // A null result means the block is not part of a resolvable wall.
        var wall = EnergyMonitorWallGeometry.resolve(level, blockEntity.getBlockPos());
        if (wall == null || !wall.isOrigin(blockEntity.getBlockPos())) {
            // 只在 origin 方块渲染整面显示，避免同一墙上重复
            return;
        }

        state.facing = wall.facing();
        state.width = wall.width();
        state.height = wall.height();
        // Finds the center of the wall's front face. For a 3-wide, 2-tall north wall it starts at
        // the origin's center, moves 0.51 out along the facing and up 0.5, then moves 1.0 along X.
        double midAlong = (state.width - 1) * 0.5d;
        Vec3 faceCenter = Vec3.atCenterOf(wall.origin())
                .add(state.facing.getStepX() * 0.51d, (state.height - 1) * 0.5d, state.facing.getStepZ() * 0.51d);
        // North and south walls extend along +X from the origin, and east and west walls along +Z,
        // matching the offsets in getRenderBoundingBox.
        faceCenter = switch (state.facing) {
            case NORTH, SOUTH -> faceCenter.add(midAlong, 0, 0);
            case EAST, WEST -> faceCenter.add(0, 0, midAlong);
            default -> faceCenter;
        };
        // 相机在屏幕背面时不渲染
        if (cameraPosition.subtract(faceCenter).dot(Vec3.atLowerCornerOf(state.facing.getUnitVec3i())) < 0.02d) {
            // The dot product is the camera's distance in front of the face plane. Anything under
            // 0.02 block, which covers behind or nearly edge-on, draws nothing.
            return;
        }
        EnergyMonitorBlockEntity dataSource = blockEntity;
        // Priority order is the origin's master, then the origin itself, then this block's master,
        // then this block. Since this block is the origin, the else branch is reached only if no
        // monitor block entity is found at the origin position.
        if (level.getBlockEntity(wall.origin()) instanceof EnergyMonitorBlockEntity originBe) {
            EnergyMonitorBlockEntity master = originBe.resolveMaster();
            dataSource = master != null ? master : originBe;
        } else {
            EnergyMonitorBlockEntity master = blockEntity.resolveMaster();
            if (master != null) {
                dataSource = master;
            }
        }
        state.shouldRender = true;

        // 统一用局部坐标定位，并按 facing 旋转
        state.originLocalX = leftEdgeLocalX(state.facing, state.width);
        // Measured from this block's center after submit's 0.5 translate, this is the wall's top
        // edge. For example, height 2 gives 1.5, the top of the upper block.
        state.originLocalY = state.height - 0.5F;
        // 0.51 puts the text 0.01 block in front of the face plane instead of on it.
        state.originLocalZ = 0.51F;

        EnergyMonitorDisplayPrefs prefs = dataSource.getDisplayPrefs();
        state.showTotals = prefs.showTotals;
        state.showNames = prefs.showNames;
        state.useFePerSec = prefs.useFePerSecond;
        state.fontScale = prefs.fontScale();
        state.themeColor = prefs.themeColor;

        EnergyMonitorClientTexts.DisplayLines display;
        // Without power, fixed no-power lines are drawn in the theme color. With power, lines come
        // from the relays sorted by the prefs plus the input and output totals.
        if (!dataSource.isPowered()) {
            display = EnergyMonitorClientTexts.noPowerLines(prefs.themeColor);
        } else {
            List<LinkedRelaySnapshot> relays = dataSource.getSortedRelaysForDisplay(prefs);
            display = EnergyMonitorClientTexts.buildLines(
                    prefs,
                    relays,
                    dataSource.getTotalInput(),
                    dataSource.getTotalOutput(),
                    -1,
                    0,
                    dataSource.hasMemoryCard()
            );
        }

        state.totalIn = display.totalIn();
        state.totalOut = display.totalOut();
        // Splits the display lines into two parallel lists of text and color for the state.
        List<String> lines = new ArrayList<>(display.lines().size());
        List<Integer> lineColors = new ArrayList<>(display.lines().size());
        for (EnergyMonitorClientTexts.DisplayLine line : display.lines()) {
            lines.add(line.text());
            lineColors.add(line.color());
        }
        state.lines = lines;
        state.lineColors = lineColors;
    }

    @Override
    public void submit(EnergyMonitorRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraRenderState) {
        if (!state.shouldRender || state.lines == null || state.lines.isEmpty()) {
            return;
        }
        // 同一 origin 每帧只提交一次
        if (!claimOnceThisFrame(state.blockPos)) {
            return;
        }

        // The order matters because originLocalX/Y/Z are in the rotated frame. The pose goes to
        // the block center, rotates by facing, moves to the wall's top-left, then steps right by
        // BEZEL_LEFT and down by BEZEL_TOP.
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.5F, 0.5F);
        poseStack.rotateDegrees(Axis.YP, yRot(state.facing));
        poseStack.translate(state.originLocalX, state.originLocalY, state.originLocalZ);
        // 内边框偏移
        poseStack.translate(BEZEL_LEFT, -BEZEL_TOP, 0.0F);

        // 动态缩放：保证不会超出框范围
        float wallW = state.width;
        float wallH = state.height;
        // The text area never drops below 0.2 block. A 1x1 wall gives 0.72 wide by 0.67 tall.
        float usableW = Math.max(0.200F, wallW - BEZEL_LEFT - BEZEL_RIGHT);
        float usableH = Math.max(0.200F, wallH - BEZEL_TOP - BEZEL_BOTTOM);

        // 以像素为基准先估算最长行宽与总高度
        float maxLinePx = 4.0F; // PAD_PX * 2
        for (String line : state.lines) {
            maxLinePx = Math.max(maxLinePx, font.width(line) + PAD_PX * 2.0F);
        }
        // Total height is rows times line height plus padding. For example, 5 lines give 54 px.
        float heightPx = state.lines.size() * LINE_HEIGHT_PX + PAD_PX * 2.0F;

        // 转换到方块坐标后的可用像素对应的缩放上限
        float fitScale = Math.min(usableW / maxLinePx, usableH / heightPx);
        // A fontScale below 0.5 is treated as 0.5.
        float preferred = MAX_TEXT_SCALE * Math.max(0.5F, state.fontScale);
        float scale = Math.min(preferred, fitScale);
        // The MIN_TEXT_SCALE floor overrides fitScale. Very long content is then drawn at 0.006,
        // and the loop below drops the rows that do not fit.
        scale = Mth.clamp(scale, MIN_TEXT_SCALE, MAX_TEXT_SCALE * 2.0F);
        // Negative Y makes y grow downward from the top-left corner, as font coordinates expect.
        poseStack.scale(scale, -scale, scale);

        // 可用文字区域（像素，已扣除 padding）
        float maxY = (usableH / scale) - PAD_PX;
        int i = 0;
        for (float y = PAD_PX; i < state.lines.size(); y += LINE_HEIGHT_PX, i++) {
            if (y + LINE_HEIGHT_PX > maxY + 0.01f) {
                break;
            }
            String line = state.lines.get(i);
            // Missing colors fall back to themeColor.
            int color = i < state.lineColors.size() ? state.lineColors.get(i) : state.themeColor;
            collector.submitText(poseStack, PAD_PX, y, Component.literal(line).getVisualOrderText(), false,
                    Font.DisplayMode.NORMAL, state.lightCoords, color, 0, 0);
        }
        poseStack.popPose();
    }

    /**
     * 每帧、每 origin 仅一组字。用 Minecraft 的 game time+partial 判定是否为新的一帧。
     */
    private static boolean claimOnceThisFrame(BlockPos origin) {
        // The frame key is the game time plus the exact bit pattern of the partial tick. Any
        // change clears the set. Because extraction resets lastDedupeGameTime, the first claim
        // after extraction also clears it. The method returns true only for the first claim of an
        // origin in a frame.
        Minecraft mc = Minecraft.getInstance();
        long gameTime = mc.level != null ? mc.level.getGameTime() : 0L;
        int partialBits = Float.floatToIntBits(mc.getDeltaTracker().getGameTimeDeltaPartialTick(false));
        if (gameTime != lastDedupeGameTime || partialBits != lastDedupePartialBits) {
            lastDedupeGameTime = gameTime;
            lastDedupePartialBits = partialBits;
            renderedOriginsThisFrame.clear();
        }
        return renderedOriginsThisFrame.add(origin.immutable());
    }

    public boolean shouldRenderOffScreen() {
        return false;
    }

    @Override
    public AABB getRenderBoundingBox(EnergyMonitorBlockEntity blockEntity) {
        // Anything other than a resolved origin gets its own single block. An origin covers the
        // whole wall plus 0.1, which includes the text drawn 0.01 in front of the face. For
        // example, a 3-wide, 2-tall north wall spans the origin to origin + (2, 1, 0).
        Level level = blockEntity.getLevel();
        if (level == null) {
            return new AABB(blockEntity.getBlockPos());
        }
        var wall = EnergyMonitorWallGeometry.resolve(level, blockEntity.getBlockPos());
        if (wall == null || !wall.isOrigin(blockEntity.getBlockPos())) {
            return new AABB(blockEntity.getBlockPos());
        }
        BlockPos max = switch (wall.facing()) {
            case NORTH, SOUTH -> wall.origin().offset(wall.width() - 1, wall.height() - 1, 0);
            default -> wall.origin().offset(0, wall.height() - 1, wall.width() - 1);
        };
        return AABB.encapsulatingFullBlocks(wall.origin(), max).inflate(0.1);
    }

    public int getViewDistance() {
        return 128;
    }

    /**
     * Gives the x of the wall's left edge relative to this block's center, in the rotated frame.
     * For NORTH and EAST it is 0.5 - width, so width 3 gives -2.5. For SOUTH, WEST and any other
     * facing it is this block's own -0.5 edge.
     */
    private static float leftEdgeLocalX(Direction facing, int wallW) {
        return switch (facing) {
            case NORTH -> 0.5F - wallW;
            case SOUTH -> -0.5F;
            case EAST -> 0.5F - wallW;
            case WEST -> -0.5F;
            default -> -0.5F;
        };
    }

    /**
     * This is the Y rotation that turns local +Z, where originLocalZ pushes the text, to point
     * along the facing. SOUTH already matches and needs none.
     */
    private static float yRot(Direction facing) {
        return switch (facing) {
            case NORTH -> 180.0F;
            case SOUTH -> 0.0F;
            case EAST -> 90.0F;
            case WEST -> 270.0F;
            default -> 0.0F;
        };
    }
}
