// Stand-in for com.mojang.blaze3d.vertex.PoseStack (outside code not served here): only what the mod calls.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
