// Stand-in for mezz.jei.api.helpers.IJeiHelpers (outside code not served here): only what the mod calls.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
