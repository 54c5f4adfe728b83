// Stand-in for snownee.jade.api.JadeIds (outside code not served here): only what the mod calls.
package snownee.jade.api;

public class JadeIds {
}
