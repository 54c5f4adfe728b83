// Stand-in for mezz.jei.api.IModPlugin (outside code not served here): only what the mod calls.
package mezz.jei.api;

public interface IModPlugin {
}
