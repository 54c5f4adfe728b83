// Stand-in for net.neoforged.neoforge.transfer.item.ItemResource (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.transfer.item;

public class ItemResource {
}
