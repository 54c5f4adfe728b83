// Stand-in for mezz.jei.api.gui.drawable.IDrawable (outside code not served here): only what the mod calls.
package mezz.jei.api.gui.drawable;

public interface IDrawable {
}
