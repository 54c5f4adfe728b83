// Stand-in for net.neoforged.neoforge.client.model.standalone.StandaloneModelKey (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.client.model.standalone;

public class StandaloneModelKey<T> {
}
