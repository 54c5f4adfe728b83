// Stand-in for snownee.jade.addon.core.ObjectNameProvider (outside code not served here): only what the mod calls.
package snownee.jade.addon.core;

public enum ObjectNameProvider {
}
