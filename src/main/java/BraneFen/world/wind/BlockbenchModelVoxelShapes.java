/*
 * Turns the elements of a classpath block model JSON, in 16-pixel units, into VoxelShapes. The
 * builders that take a model path read elements through loadElements, which follows same-mod
 * parents when a model has none. They then union one box per element, optionally rotated about the
 * block centre (8, 8) for a facing, or approximate the model with a cylinder from
 * CylinderVoxelShapes. splitByBlockCell cuts a shape spanning several blocks into per-block pieces
 * keyed by cell offset. Models are read again on every call; nothing is cached.
 */
package BraneFen.world.wind;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 从 Blockbench 导出的方块模型 JSON（16 px 坐标）的 elements 生成 VoxelShape。
 */
public final class BlockbenchModelVoxelShapes {

	/**
	 * Centre for both rotation and the collision cylinder: the middle of a 16-pixel block in X and
	 * Z.
	 */
	private static final double CENTER_X = 8.0;
	private static final double CENTER_Z = 8.0;
	/** 碰撞圆柱半径的外扩余量（px）。 */
	private static final double COLLISION_RADIUS_MARGIN = 0.75;
	/** 碰撞圆柱上下各延伸的高度（px）。 */
	private static final double COLLISION_Y_OVERLAP = 1.0;

	private BlockbenchModelVoxelShapes() {
	}

	/** 完全按模型 elements 生成形状。 */
	public static VoxelShape fromModel(String modelPath) {
		return fromElements(loadElements(modelPath));
	}

	/** 按模型 elements 生成形状，并按 BlockState Y 旋转。 */
	public static VoxelShape fromModel(String modelPath, Direction facing) {
		// Each element is rotated and re-boxed on its own, and the shape is the union of those
		// boxes.
		return fromElementsY(loadElements(modelPath), blockstateYRotation(facing));
	}

	/**
	 * 碰撞 —— 用绕 (8,8) 的圆柱近似：横向取各元素角点的最大半径 + 余量，
	 * 纵向取模型 Y 范围上下各延伸 {@link #COLLISION_Y_OVERLAP}；无法构成圆柱时退回 {@link #fromElements}。
	 */
	public static VoxelShape collisionFromModel(String modelPath) {
		JsonArray elements = loadElements(modelPath);
		Bounds bounds = horizontalBounds(elements);
		// An empty element list also lands here, since maxRadius stays 0.
		if (bounds.maxRadius <= 0 || bounds.maxY <= bounds.minY) {
			return fromElements(elements);
		}
		// Example: one element from (4,0,4) to (12,10,12) has corner radius hypot(4,4) ≈ 5.66,
		// giving a cylinder of radius ≈ 6.41 spanning y -1 to 11.
		return CylinderVoxelShapes.cylinder(
				CENTER_X,
				CENTER_Z,
				bounds.maxRadius + COLLISION_RADIUS_MARGIN,
				bounds.minY - COLLISION_Y_OVERLAP,
				bounds.maxY + COLLISION_Y_OVERLAP);
	}

	/**
	 * 模型精确轮廓与其轴对齐包围盒的并集，按 BlockState Y 朝向旋转。
	 */
	public static VoxelShape solidCollisionFromModel(String modelPath, Direction facing) {
		JsonArray elements = loadElements(modelPath);
		int yaw = blockstateYRotation(facing);
		// Both shapes use the same yaw so they line up before the union.
		VoxelShape model = fromElementsY(elements, yaw);
		VoxelShape box = boundingBoxY(elements, yaw);
		return Shapes.or(model, box);
	}

	/**
	 * Only the four horizontal facings turn; UP and DOWN fall to 0, the same as NORTH.
	 */
	public static int blockstateYRotation(Direction facing) {
		return switch (facing) {
			case NORTH -> 0;
			case EAST -> 90;
			case SOUTH -> 180;
			case WEST -> 270;
			default -> 0;
		};
	}

	/**
	 * 把一个 {@link VoxelShape} 按 1x1x1 方块单元拆开，每个非空单元对应一块切片。
	 *
	 * <p>返回的每个 VoxelShape 已平移到该单元的本地坐标（0..1 方块内）。
	 */
	public static Map<BlockPos, VoxelShape> splitByBlockCell(VoxelShape fullShape) {
		// Returns before bounds() is called, so an empty shape is never asked for its extent.
		if (fullShape.isEmpty()) {
			return Map.of();
		}
		AABB bb = fullShape.bounds();
		Map<BlockPos, VoxelShape> out = new LinkedHashMap<>();
		// Cell range example: bounds x from -0.25 to 1.5 give floor -1 and ceil 2, so the
		// exclusive loop visits cells -1, 0 and 1.
		int minCellX = Mth.floor(bb.minX);
		int maxCellX = Mth.ceil(bb.maxX);
		int minCellY = Mth.floor(bb.minY);
		int maxCellY = Mth.ceil(bb.maxY);
		int minCellZ = Mth.floor(bb.minZ);
		int maxCellZ = Mth.ceil(bb.maxZ);
		for (int cx = minCellX; cx < maxCellX; cx++) {
			for (int cy = minCellY; cy < maxCellY; cy++) {
				for (int cz = minCellZ; cz < maxCellZ; cz++) {
					// Block.box takes pixels, so cell cx covers 16·cx to 16·(cx+1) px; for cx = 1
					// that is 16..32 px, or block units 1..2.
					VoxelShape cell = Block.box(cx * 16.0, cy * 16.0, cz * 16.0,
							(cx + 1) * 16.0, (cy + 1) * 16.0, (cz + 1) * 16.0);
					VoxelShape overlap = Shapes.join(fullShape, cell, BooleanOp.AND);
					if (overlap.isEmpty()) continue;
					// Moving by minus the cell index puts each piece in 0..1 local coordinates;
					// LinkedHashMap keeps the x, y, z loop order.
					out.put(new BlockPos(cx, cy, cz), overlap.move(-cx, -cy, -cz));
				}
			}
		}
		// Callers get a read-only view of the map.
		return Collections.unmodifiableMap(out);
	}

	/**
	 * Unions the unrotated element boxes; an empty array gives Shapes.empty().
	 */
	public static VoxelShape fromElements(JsonArray elements) {
		VoxelShape shape = Shapes.empty();
		for (int i = 0; i < elements.size(); i++) {
			JsonObject element = elements.get(i).getAsJsonObject();
			shape = Shapes.or(shape, boxFromElement(element, 0));
		}
		return shape;
	}

	/**
	 * Same as fromElements, but passes the yaw down; a yaw of 0 takes the unrotated path in
	 * boxFromElement.
	 */
	private static VoxelShape fromElementsY(JsonArray elements, int yDegrees) {
		VoxelShape shape = Shapes.empty();
		for (int i = 0; i < elements.size(); i++) {
			JsonObject element = elements.get(i).getAsJsonObject();
			shape = Shapes.or(shape, boxFromElement(element, yDegrees));
		}
		return shape;
	}

	private static VoxelShape boxFromElement(JsonObject element, int yDegrees) {
		JsonArray from = GsonHelper.getAsJsonArray(element, "from");
		JsonArray to = GsonHelper.getAsJsonArray(element, "to");
		double x0 = from.get(0).getAsDouble();
		double y0 = from.get(1).getAsDouble();
		double z0 = from.get(2).getAsDouble();
		double x1 = to.get(0).getAsDouble();
		double y1 = to.get(1).getAsDouble();
		double z1 = to.get(2).getAsDouble();
		// Zero yaw needs no corner work, so from/to go straight to Block.box.
		if (yDegrees == 0) {
			return Block.box(x0, y0, z0, x1, y1, z1);
		}
		// For other angles, all eight corners are rotated and their min/max taken; e.g.
		// (0,0,0)-(16,4,4) at 90° becomes x 12..16 and z 0..16.
		double minX = Double.POSITIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY;
		double minZ = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY;
		double maxY = Double.NEGATIVE_INFINITY;
		double maxZ = Double.NEGATIVE_INFINITY;
		for (double x : new double[] { x0, x1 }) {
			for (double y : new double[] { y0, y1 }) {
				for (double z : new double[] { z0, z1 }) {
					double[] rotated = rotateY(x, y, z, yDegrees);
					minX = Math.min(minX, rotated[0]);
					minY = Math.min(minY, rotated[1]);
					minZ = Math.min(minZ, rotated[2]);
					maxX = Math.max(maxX, rotated[0]);
					maxY = Math.max(maxY, rotated[1]);
					maxZ = Math.max(maxZ, rotated[2]);
				}
			}
		}
		return Block.box(minX, minY, minZ, maxX, maxY, maxZ);
	}

	/**
	 * Builds one box around the rotated corners of every element; solidCollisionFromModel unions
	 * it with the per-element shape.
	 */
	private static VoxelShape boundingBoxY(JsonArray elements, int yDegrees) {
		double minX = Double.POSITIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY;
		double minZ = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY;
		double maxY = Double.NEGATIVE_INFINITY;
		double maxZ = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < elements.size(); i++) {
			JsonObject element = elements.get(i).getAsJsonObject();
			JsonArray from = GsonHelper.getAsJsonArray(element, "from");
			JsonArray to = GsonHelper.getAsJsonArray(element, "to");
			double x0 = from.get(0).getAsDouble();
			double y0 = from.get(1).getAsDouble();
			double z0 = from.get(2).getAsDouble();
			double x1 = to.get(0).getAsDouble();
			double y1 = to.get(1).getAsDouble();
			double z1 = to.get(2).getAsDouble();
			for (double x : new double[] { x0, x1 }) {
				for (double y : new double[] { y0, y1 }) {
					for (double z : new double[] { z0, z1 }) {
						double[] rotated = rotateY(x, y, z, yDegrees);
						minX = Math.min(minX, rotated[0]);
						minY = Math.min(minY, rotated[1]);
						minZ = Math.min(minZ, rotated[2]);
						maxX = Math.max(maxX, rotated[0]);
						maxY = Math.max(maxY, rotated[1]);
						maxZ = Math.max(maxZ, rotated[2]);
					}
				}
			}
		}
		return Block.box(minX, minY, minZ, maxX, maxY, maxZ);
	}

	/**
	 * Rotates about (8, 8) in XZ, clockwise seen from above as a blockstate Y rotation does; Y is
	 * unchanged. At 90°, x' = 8 - dz and z' = 8 + dx, so the corner (16, y, 8) maps to (8, y, 16).
	 */
	private static double[] rotateY(double x, double y, double z, int degrees) {
		if (degrees == 0) {
			return new double[] { x, y, z };
		}
		double rad = Math.toRadians(degrees);
		double cos = Math.cos(rad);
		double sin = Math.sin(rad);
		double dx = x - CENTER_X;
		double dz = z - CENTER_Z;
		return new double[] {
				CENTER_X + dx * cos - dz * sin,
				y,
				CENTER_Z + dx * sin + dz * cos
		};
	}

	/** 读取模型 elements；为空且 parent 属于本 mod 时递归读取 parent。 */
	private static JsonArray loadElements(String modelPath) {
		// modelPath is relative to the mod's models folder, e.g. block/example resolves to
		// /assets/electrical_power/models/block/example.json on the classpath.
		String resource = "/assets/electrical_power/models/" + modelPath + ".json";
		try (InputStream in = BlockbenchModelVoxelShapes.class.getResourceAsStream(resource)) {
			// A missing resource fails with IllegalStateException rather than yielding an empty
			// shape.
			if (in == null) {
				throw new IllegalStateException("Missing block model for hitbox: " + resource);
			}
			JsonObject root = GsonHelper.parse(new InputStreamReader(in, StandardCharsets.UTF_8));
			// A model without an elements key gets an empty array, which lets the parent lookup
			// below apply.
			JsonArray elements = GsonHelper.getAsJsonArray(root, "elements", new JsonArray());
			if (elements.isEmpty() && root.has("parent")) {
				String parent = GsonHelper.getAsString(root, "parent");
				// Only electrical_power parents are followed; the prefix and its colon are cut, so
				// electrical_power:block/base loads block/base. Any other parent returns the empty
				// array.
				if (parent.startsWith("electrical_power:")) {
					return loadElements(parent.substring("electrical_power".length() + 1));
				}
			}
			return elements;
		} catch (IOException e) {
			// I/O errors, including those on close, are rethrown unchecked with the resource path.
			throw new IllegalStateException("Failed to read block model hitbox: " + resource, e);
		}
	}

	/**
	 * Y extents come from each from[1] as the low end and each to[1] as the high end; the radius
	 * is the farthest XZ corner from (8, 8).
	 */
	private static Bounds horizontalBounds(JsonArray elements) {
		double minY = Double.POSITIVE_INFINITY;
		double maxY = Double.NEGATIVE_INFINITY;
		double maxRadius = 0.0;
		for (int i = 0; i < elements.size(); i++) {
			JsonObject element = elements.get(i).getAsJsonObject();
			JsonArray from = GsonHelper.getAsJsonArray(element, "from");
			JsonArray to = GsonHelper.getAsJsonArray(element, "to");
			minY = Math.min(minY, from.get(1).getAsDouble());
			maxY = Math.max(maxY, to.get(1).getAsDouble());
			double x0 = from.get(0).getAsDouble();
			double x1 = to.get(0).getAsDouble();
			double z0 = from.get(2).getAsDouble();
			double z1 = to.get(2).getAsDouble();
			maxRadius = Math.max(maxRadius, cornerRadius(x0, z0));
			maxRadius = Math.max(maxRadius, cornerRadius(x0, z1));
			maxRadius = Math.max(maxRadius, cornerRadius(x1, z0));
			maxRadius = Math.max(maxRadius, cornerRadius(x1, z1));
		}
		return new Bounds(minY, maxY, maxRadius);
	}

	/**
	 * Example: corner (16, 0) gives hypot(8, -8) ≈ 11.31.
	 */
	private static double cornerRadius(double x, double z) {
		double dx = x - CENTER_X;
		double dz = z - CENTER_Z;
		return Math.hypot(dx, dz);
	}

	private record Bounds(double minY, double maxY, double maxRadius) {
	}
}
