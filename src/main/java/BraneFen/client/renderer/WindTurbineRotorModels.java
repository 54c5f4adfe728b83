/*
 * Supplies the hub and blade standalone models for the rotor renderer under the electrical_power
 * namespace. registerStandalone registers both model paths, onBakingCompleted stores the baked
 * quad collections in static fields, and submitHub and submitBlade draw whatever is stored, in the
 * caller's current pose. Until baking has completed the fields are null, and submit returns
 * without drawing.
 */
package BraneFen.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelDebugName;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jetbrains.annotations.Nullable;

/**
 * 风力发电机转子渲染器（{@link WindTurbineRotorRenderer}）使用的独立（standalone）模型：
 * 轮毂 {@code block/wind/hub} 与叶片 {@code block/wind/blade}。
 */
public final class WindTurbineRotorModels {

    /**
     * The same key object is used both for registration and for the lookup after baking; the
     * string only sets the debug name.
     */
    private static final StandaloneModelKey<QuadCollection> HUB_KEY = key("wind hub");
    private static final StandaloneModelKey<QuadCollection> BLADE_KEY = key("wind blade");

    /**
     * Both fields are null before the first bake and are replaced on every later bake, so a model
     * reload swaps in the new quads.
     */
    @Nullable
    private static QuadCollection hub;
    @Nullable
    private static QuadCollection blade;

    private WindTurbineRotorModels() {
    }

    public static void registerStandalone(ModelEvent.RegisterStandalone event) {
        event.register(HUB_KEY, SimpleUnbakedStandaloneModel.quadCollection(
                Identifier.fromNamespaceAndPath("electrical_power", "block/wind/hub")
        ));
        event.register(BLADE_KEY, SimpleUnbakedStandaloneModel.quadCollection(
                Identifier.fromNamespaceAndPath("electrical_power", "block/wind/blade")
        ));
    }

    public static void onBakingCompleted(ModelEvent.BakingCompleted event) {
        ModelManager models = event.getModelManager();
        hub = models.getStandaloneModel(HUB_KEY);
        blade = models.getStandaloneModel(BLADE_KEY);
    }

    /** 在当前 PoseStack 坐标系（已应用朝向 + 自旋 + 平移）下渲染轮毂模型。 */
    public static void submitHub(PoseStack poseStack, SubmitNodeCollector collector, int light) {
        submit(hub, poseStack, collector, light);
    }

    /** 在当前 PoseStack 坐标系下渲染叶片模型。 */
    public static void submitBlade(PoseStack poseStack, SubmitNodeCollector collector, int light) {
        submit(blade, poseStack, collector, light);
    }

    /**
     * Wraps the text in an anonymous ModelDebugName that adds the "electrical_power: " prefix, so
     * the key has a readable name.
     */
    private static StandaloneModelKey<QuadCollection> key(String debug) {
        return new StandaloneModelKey<>(new ModelDebugName() {
            @Override
            public String debugName() {
                return "electrical_power: " + debug;
            }
        });
    }

    /**
     * A null collection means baking has not completed yet, so nothing is drawn.
     */
    private static void submit(@Nullable QuadCollection quads, PoseStack poseStack, SubmitNodeCollector collector, int light) {
        if (quads == null) {
            return;
        }
        // getAll 为空时改为收集每个面（getQuads(Direction)）
        List<BakedQuad> all = new ArrayList<>(quads.getAll());
        if (all.isEmpty()) {
            for (Direction d : Direction.values()) {
                all.addAll(quads.getQuads(d));
            }
        }
        // A model with no quads in either source produces no submission at all.
        if (all.isEmpty()) {
            return;
        }
        // 按 RenderType 分组渲染
        Set<RenderType> renderTypes = new HashSet<>();
        // Collects the distinct item render types found in the quads' material info, so each type
        // gets exactly one custom geometry submission.
        for (BakedQuad q : all) {
            renderTypes.add(q.materialInfo().itemRenderType());
        }
        int overlay = OverlayTexture.NO_OVERLAY;
        for (RenderType renderType : renderTypes) {
            // Each callback walks the full quad list and emits only the quads whose render type
            // equals the current one. Because every quad has a single type, each quad lands in
            // exactly one group.
            collector.submitCustomGeometry(poseStack, renderType, (pose, vertices) -> {
                // Each callback builds its own QuadInstance carrying the caller's light, no
                // overlay and a white tint.
                QuadInstance quadInstance = new QuadInstance();
                quadInstance.setLightCoords(light);
                quadInstance.setOverlayCoords(overlay);
                // 顶点染色用纯白
                quadInstance.setColor(0xFFFFFFFF);
                for (BakedQuad q : all) {
                    if (q.materialInfo().itemRenderType().equals(renderType)) {
                        vertices.putBakedQuad(pose, q, quadInstance);
                    }
                }
            });
        }
    }
}
