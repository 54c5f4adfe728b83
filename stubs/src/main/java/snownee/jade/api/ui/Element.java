// Stand-in for snownee.jade.api.ui.Element (outside code not served here): only what the mod calls.
package snownee.jade.api.ui;

public interface Element {
}
