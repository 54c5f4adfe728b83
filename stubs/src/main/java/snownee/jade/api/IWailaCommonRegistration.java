// Stand-in for snownee.jade.api.IWailaCommonRegistration (outside code not served here): only what the mod calls.
package snownee.jade.api;

public interface IWailaCommonRegistration {
    void registerBlockDataProvider(IServerDataProvider<BlockAccessor> dataProvider, Class<?> target);
}
