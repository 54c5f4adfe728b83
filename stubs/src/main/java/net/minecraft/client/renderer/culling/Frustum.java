// Stand-in for net.minecraft.client.renderer.culling.Frustum (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

/** A view volume given as a box; isVisible() tests overlap with it. */
public class Frustum {
    private final AABB view;

    public Frustum(AABB view) {
        this.view = view;
    }

    public boolean isVisible(AABB box) {
        return box.intersects(view);
    }
}
