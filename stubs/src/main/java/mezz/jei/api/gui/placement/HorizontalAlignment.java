// Stand-in for mezz.jei.api.gui.placement.HorizontalAlignment (outside code not served here): only what the mod calls.
package mezz.jei.api.gui.placement;

public enum HorizontalAlignment {
    LEFT
}
