// Stand-in for snownee.jade.api.IWailaPlugin (outside code not served here): only what the mod calls.
package snownee.jade.api;

public interface IWailaPlugin {
}
