// Stand-in for snownee.jade.api.ui.JadeUI (outside code not served here): only what the mod calls.
package snownee.jade.api.ui;

public class JadeUI {
}
