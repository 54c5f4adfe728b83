// Stand-in for mezz.jei.api.gui.inputs.IJeiInputHandler (outside code not served here): only what the mod calls.
package mezz.jei.api.gui.inputs;

public interface IJeiInputHandler {
}
