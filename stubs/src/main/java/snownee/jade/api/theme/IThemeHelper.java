// Stand-in for snownee.jade.api.theme.IThemeHelper (outside code not served here): only what the mod calls.
package snownee.jade.api.theme;

import net.minecraft.network.chat.Component;

public interface IThemeHelper {
    /** The plain theme: titles are the name itself, with no styling added. */
    IThemeHelper PLAIN = name -> name;

    static IThemeHelper get() {
        return PLAIN;
    }

    Component title(Component name);
}
