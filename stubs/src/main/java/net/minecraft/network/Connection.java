// Stand-in for net.minecraft.network.Connection (outside code not served here): the in-process link a packet arrived on.
package net.minecraft.network;

public class Connection {
}
