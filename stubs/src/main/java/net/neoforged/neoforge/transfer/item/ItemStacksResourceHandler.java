// Stand-in for net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.transfer.item;

public class ItemStacksResourceHandler {
}
