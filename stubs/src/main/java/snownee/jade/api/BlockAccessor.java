// Stand-in for snownee.jade.api.BlockAccessor (outside code not served here): only what the mod calls.
package snownee.jade.api;

public interface BlockAccessor {
}
