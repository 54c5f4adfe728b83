// Stand-in for net.neoforged.api.distmarker.Dist (outside code not served here): only what the mod calls.
package net.neoforged.api.distmarker;

/** The physical side the game runs as. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
