// Stand-in for net.neoforged.api.distmarker.Dist (outside code not served here): only what the mod calls.
package net.neoforged.api.distmarker;

public enum Dist {
}
