// Stand-in for snownee.jade.api.theme.IThemeHelper (outside code not served here): only what the mod calls.
package snownee.jade.api.theme;

public interface IThemeHelper {
}
