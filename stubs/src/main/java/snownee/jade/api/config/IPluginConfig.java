// Stand-in for snownee.jade.api.config.IPluginConfig (outside code not served here): only what the mod calls.
package snownee.jade.api.config;

public interface IPluginConfig {
}
