/*
 * Renders the wind turbine rotor entity from standalone models. extractRenderState copies facing,
 * spin and blade length from the entity into the state. submit turns the pose to the facing, spins
 * it around local Z, centres the model, and draws an enlarged hub plus three blades stretched to
 * the configured length. Culling is widened because the drawn rotor is far larger than its hitbox.
 */
package BraneFen.client.renderer;

import BraneFen.world.entity.WindTurbineRotorEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/**
 * 用独立（standalone）模型渲染风力发电机转子：一个放大的轮毂和三片间隔 120° 的叶片，
 * 叶片按 {@link WindTurbineRotorRenderState#bladeLengthBlocks} 沿局部 Y 缩放。
 */
public class WindTurbineRotorRenderer extends EntityRenderer<WindTurbineRotorEntity, WindTurbineRotorRenderState> {

    /**
     * The blade model's own length in blocks. Dividing the blade length by it gives the Y scale;
     * for example the default 20 gives 20 / 1.4375 ≈ 13.91.
     */
    private static final float MODEL_BLADE_LENGTH = 1.4375F;

    public WindTurbineRotorRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The rotor casts no entity shadow.
        this.shadowRadius = 0F;
    }

    @Override
    public WindTurbineRotorRenderState createRenderState() {
        return new WindTurbineRotorRenderState();
    }

    @Override
    public void extractRenderState(WindTurbineRotorEntity entity, WindTurbineRotorRenderState reusedState, float partialTick) {
        super.extractRenderState(entity, reusedState, partialTick);
        reusedState.facing = entity.getRotorFacing();
        reusedState.spinSpeed = entity.getRenderSpinSpeed();
        reusedState.spinAngleDegrees = entity.getRenderSpinAngle(partialTick);
        reusedState.bladeLengthBlocks = entity.getBladeLengthBlocks();
    }

    /** 转子远大于实体 hitbox，距离 128 格以内始终渲染。 */
    @Override
    public boolean shouldRender(WindTurbineRotorEntity livingEntity, Frustum camera, double camX, double camY, double camZ, float partialTicks) {
        // 16384.0 is 128 squared, so the comparison uses squared distance and needs no square
        // root.
        return super.shouldRender(livingEntity, camera, camX, camY, camZ, partialTicks)
                || livingEntity.distanceToSqr(camX, camY, camZ) < 16384.0D;
    }

    @Override
    protected AABB getBoundingBoxForCulling(WindTurbineRotorEntity entity, float partialTicks) {
        // Grows the hitbox on every side by the blade length, but never by less than 18 blocks. A
        // 10-block blade inflates by 18, and a 25-block blade inflates by 25.
        return entity.getBoundingBox().inflate(Math.max(18.0D, entity.getBladeLengthBlocks()));
    }

    @Override
    public void submit(WindTurbineRotorRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        super.submit(state, poseStack, collector, camera);
        // 按叶片长度求模型缩放比例
        float bladeScale = state.bladeLengthBlocks / MODEL_BLADE_LENGTH;
        // This outer push is matched by the final pop. Each inner push is popped before the next
        // part is drawn, so hub and blade transforms do not build up.
        poseStack.pushPose();
        applyFacing(poseStack, state.facing);
        // 绕 facing 法向（局部 +Z）自旋
        poseStack.rotateDegrees(Axis.ZP, state.spinAngleDegrees);
        // 平移使模型中心 (0.5,0.5,0.5) 落在原点
        poseStack.translate(-0.5F, -0.5F, -0.5F);
        int light = state.lightCoords;
        // 轮毂
        poseStack.pushPose();
        // Moves back to the rotation centre, scales by 1.75 and moves away again, so the hub grows
        // around its middle instead of its corner.
        poseStack.translate(0.5F, 0.5F, 0.5F);
        poseStack.scale(1.75F, 1.75F, 1.75F);
        poseStack.translate(-0.5F, -0.5F, -0.5F);
        WindTurbineRotorModels.submitHub(poseStack, collector, light);
        poseStack.popPose();
        // 叶片
        for (int i = 0; i < 3; i++) {
            poseStack.pushPose();
            poseStack.translate(0.5F, 0.5F, 0.5F);
            // i = 0, 1 and 2 give 0°, 120° and 240°. The rotation comes before the Y scale, so
            // each blade stretches along its own rotated axis.
            poseStack.rotateDegrees(Axis.ZP, i * 120F);
            poseStack.scale(1.0F, bladeScale, 1.0F);
            poseStack.translate(-0.5F, -0.5F, -0.5F);
            WindTurbineRotorModels.submitBlade(poseStack, collector, light);
            poseStack.popPose();
        }
        poseStack.popPose();
    }

    /**
     * 把 PoseStack 旋转到 {@code facing} 朝向：
     * <ul>
     *   <li>SOUTH → Y 转 180°</li>
     *   <li>WEST  → Y 转 +90°</li>
     *   <li>EAST  → Y 转 -90°</li>
     *   <li>其他（NORTH 等）→ 无旋转</li>
     * </ul>
     */
    private static void applyFacing(PoseStack poseStack, Direction facing) {
        switch (facing) {
            case SOUTH -> poseStack.rotateDegrees(Axis.YP, 180.0F);
            case WEST -> poseStack.rotateDegrees(Axis.YP, 90.0F);
            case EAST -> poseStack.rotateDegrees(Axis.YP, -90.0F);
            default -> {
            }
        }
    }

}
