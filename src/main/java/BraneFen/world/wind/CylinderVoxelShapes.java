/*
 * Builds cylinder-like VoxelShapes from 1-pixel columns. A cylinder is scanned row by row in Z,
 * consecutive inside columns in a row merge into one box, and the boxes are unioned over the Y
 * span. taperedCylinder stacks such cylinders with radii interpolated between bottom and top.
 * Coordinates are pixels, as Block.box expects.
 */
package BraneFen.world.wind;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class CylinderVoxelShapes {

	private CylinderVoxelShapes() {
	}

	/** 居中圆柱：Y 轴向，截面圆心 (8,8)，半径 {@code radiusPx}。 */
	public static VoxelShape cylinder(double radiusPx, double y0, double y1) {
		// Delegates with the block centre (8, 8).
		return cylinder(8.0, 8.0, radiusPx, y0, y1);
	}

	/** 偏心圆柱：截面圆心 (centerX,centerZ)，半径 {@code radiusPx}；按 1px 行拼接。 */
	public static VoxelShape cylinder(double centerX, double centerZ, double radiusPx, double y0, double y1) {
		// A non-positive radius or an empty height yields an empty shape rather than an exception.
		if (radiusPx <= 0 || y1 <= y0) {
			return Shapes.empty();
		}
		VoxelShape shape = Shapes.empty();
		// Scan half-width in whole columns: radius 3 gives ceil(3.5) = 4, covering dx -4..4.
		int bound = (int) Math.ceil(radiusPx + 0.5);
		for (int dz = -bound; dz <= bound; dz++) {
			// runStart holds the first inside column of the current run, or null while outside
			// one.
			Integer runStart = null;
			for (int dx = -bound; dx <= bound; dx++) {
				boolean inside = columnInside(centerX, centerZ, dx, dz, radiusPx);
				if (inside && runStart == null) {
					runStart = dx;
				} else if (!inside && runStart != null) {
					// dx is the first outside column, so the box covers columns runStart to dx-1.
					shape = Shapes.or(shape, rowBox(centerX, centerZ, runStart, dx, dz, y0, y1));
					runStart = null;
				}
			}
			// A run still open at the row's end is closed at bound + 1, one past the last scanned
			// column.
			if (runStart != null) {
				shape = Shapes.or(shape, rowBox(centerX, centerZ, runStart, bound + 1, dz, y0, y1));
			}
		}
		return shape;
	}

	/**
	 * 沿 Y 轴渐变圆柱：用 {@code slices} 个短圆柱叠加。
	 * @param bottomRadiusPx 底部（y0）半径（px）
	 * @param topRadiusPx 顶部（y1）半径（px）
	 */
	public static VoxelShape taperedCylinder(double bottomRadiusPx, double topRadiusPx, double y0, double y1,
			int slices) {
		// Zero or negative slices, or an empty height, give an empty shape.
		if (slices <= 0 || y1 <= y0) {
			return Shapes.empty();
		}
		VoxelShape shape = Shapes.empty();
		double height = y1 - y0;
		for (int i = 0; i < slices; i++) {
			double t0 = i / (double) slices;
			double t1 = (i + 1) / (double) slices;
			double r0 = bottomRadiusPx + (topRadiusPx - bottomRadiusPx) * t0;
			double r1 = bottomRadiusPx + (topRadiusPx - bottomRadiusPx) * t1;
			// Each slice uses the mean of its end radii and is centred on (8, 8); e.g. 6 to 2 over
			// 2 slices gives radii 5 and 3.
			double ry = (r0 + r1) / 2.0;
			double sy0 = y0 + height * t0;
			double sy1 = y0 + height * t1;
			shape = Shapes.or(shape, cylinder(ry, sy0, sy1));
		}
		return shape;
	}

	/** 该 1×1 列上离圆心最近的点是否在半径内。 */
	private static boolean columnInside(double centerX, double centerZ, int dx, int dz, double radiusPx) {
		// Clamping the centre into the column gives its nearest point; with centre (8,8) and
		// radius 1, column (1,0) is in (distance 1) and column (1,1) is out (distance² 2).
		double minX = centerX + dx;
		double maxX = minX + 1.0;
		double minZ = centerZ + dz;
		double maxZ = minZ + 1.0;
		double closestX = Math.max(minX, Math.min(centerX, maxX));
		double closestZ = Math.max(minZ, Math.min(centerZ, maxZ));
		double distSq = (closestX - centerX) * (closestX - centerX) + (closestZ - centerZ) * (closestZ - centerZ);
		return distSq <= radiusPx * radiusPx;
	}

	private static VoxelShape rowBox(double centerX, double centerZ, int dxStart, int dxEnd, int dz, double y0,
			double y1) {
		// dxEnd is exclusive, and the box is one pixel deep in Z starting at centreZ + dz.
		return Block.box(centerX + dxStart, y0, centerZ + dz, centerX + dxEnd, y1, centerZ + dz + 1.0);
	}
}
