// Stand-in for net.minecraft.client.renderer.state.gui.GuiRenderState (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

/** What a GUI frame submitted for later passes: here the picture-in-picture states, in order. */
public class GuiRenderState {
    private final List<PictureInPictureRenderState> picturesInPicture = new ArrayList<>();

    public void submitPicturesInPictureState(PictureInPictureRenderState state) {
        picturesInPicture.add(state);
    }

    public List<PictureInPictureRenderState> picturesInPicture() {
        return List.copyOf(picturesInPicture);
    }
}
