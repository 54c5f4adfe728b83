// Stand-in for com.mojang.blaze3d.vertex.VertexConsumer (outside code not served here): only what the mod calls.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
