// Stand-in for snownee.jade.api.config.IWailaConfig (outside code not served here): only what the mod calls.
package snownee.jade.api.config;

public interface IWailaConfig {
}
