// Stand-in for snownee.jade.impl.ui.BoxElementImpl (outside code not served here): only what the mod calls.
package snownee.jade.impl.ui;

public class BoxElementImpl {
}
