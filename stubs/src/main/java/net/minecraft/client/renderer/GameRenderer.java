// Stand-in for net.minecraft.client.renderer.GameRenderer (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Lighting;

import net.minecraft.client.renderer.state.GameRenderState;

public class GameRenderer {
    private final Lighting lighting = new Lighting();
    private final GameRenderState gameRenderState = new GameRenderState();

    public Lighting lighting() {
        return lighting;
    }

    public GameRenderState gameRenderState() {
        return gameRenderState;
    }
}
