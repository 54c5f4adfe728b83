// Stand-in for snownee.jade.api.IComponentProvider (outside code not served here): only what the mod calls.
package snownee.jade.api;

public interface IComponentProvider<T> {
}
