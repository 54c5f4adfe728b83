// Stand-in for com.mojang.blaze3d.platform.Lighting (outside code not served here): only what the mod calls.
package com.mojang.blaze3d.platform;

public class Lighting {
}
