// Stand-in for net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.client.model.standalone;

public class SimpleUnbakedStandaloneModel<T> {
}
