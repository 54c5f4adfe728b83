// Stand-in for com.mojang.blaze3d.platform.NativeImage (outside code not served here): only what the mod calls.
package com.mojang.blaze3d.platform;

public class NativeImage {
}
