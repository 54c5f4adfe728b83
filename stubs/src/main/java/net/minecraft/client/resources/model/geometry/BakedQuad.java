// Stand-in for net.minecraft.client.resources.model.geometry.BakedQuad (outside code not served here): only what the mod calls.
package net.minecraft.client.resources.model.geometry;

import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

import org.joml.Vector2f;
import org.joml.Vector3f;

/** Four positioned, textured corners of a model face, with the face it points to and its material. */
public record BakedQuad(List<Vector3f> positions, List<Vector2f> uvs, Direction direction, MaterialInfo materialInfo) {
    public record MaterialInfo(Identifier sprite, int tintIndex, RenderType itemRenderType) {
    }
}
