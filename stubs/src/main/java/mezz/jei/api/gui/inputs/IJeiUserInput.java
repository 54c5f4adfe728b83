// Stand-in for mezz.jei.api.gui.inputs.IJeiUserInput (outside code not served here): only what the mod calls.
package mezz.jei.api.gui.inputs;

import com.mojang.blaze3d.platform.InputConstants;

public interface IJeiUserInput {
    InputConstants.Key getKey();

    boolean isSimulate();
}
