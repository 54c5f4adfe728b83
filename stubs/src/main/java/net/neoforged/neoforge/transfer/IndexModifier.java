// Stand-in for net.neoforged.neoforge.transfer.IndexModifier (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.item.ItemResource;

/** Writes an item resource and amount straight into one index of a handler, outside any transaction (used by menu slots). */
@FunctionalInterface
public interface IndexModifier {
    void set(int index, ItemResource resource, int amount);
}
