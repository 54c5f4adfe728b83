// Stand-in for snownee.jade.api.IServerDataProvider (outside code not served here): only what the mod calls.
package snownee.jade.api;

public interface IServerDataProvider<T> {
}
