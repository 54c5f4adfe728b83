// Stand-in for mezz.jei.api.gui.placement.IPlaceable (outside code not served here): only what the mod calls.
package mezz.jei.api.gui.placement;

public interface IPlaceable<THIS extends IPlaceable<THIS>> {
    THIS setPosition(int x, int y);
}
