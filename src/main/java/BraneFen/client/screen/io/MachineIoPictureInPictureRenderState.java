package BraneFen.client.screen.io;

import BraneFen.client.jei.MultiblockJeiRecipe;
import BraneFen.machine.io.MachineIoFaceMode;

import java.util.List;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Подготовленные данные для pip-рендерера структуры I/O.
 */
public record MachineIoPictureInPictureRenderState(List<MultiblockJeiRecipe.BlockPlacement> blocks,
                                                   List<FaceMarker> faceMarkers,
                                                   Vector3f translation,
                                                   Quaternionf rotation,
                                                   int x0, int y0, int x1, int y1, float scale,
                                                   float neighborAlpha,
                                                   @Nullable Direction hoveredFace,
                                                   @Nullable ScreenRectangle scissorArea,
                                                   @Nullable ScreenRectangle bounds)
        implements PictureInPictureRenderState {

    /** Иконка стороны: цвет и режим задаются снаружи. */
    public record FaceMarker(Direction face, MachineIoFaceMode mode, int argb, int slotOnFace, int slotsOnFace) {
    }
}
