// Stand-in for snownee.jade.impl.Tooltip (outside code not served here): only what the mod calls.
package snownee.jade.impl;

public class Tooltip {
}
