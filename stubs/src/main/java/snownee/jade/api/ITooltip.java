// Stand-in for snownee.jade.api.ITooltip (outside code not served here): only what the mod calls.
package snownee.jade.api;

public interface ITooltip {
}
