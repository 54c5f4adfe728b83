// Stand-in for net.neoforged.neoforge.event.RegisterCauldronInteractionEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.event;

import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Fired on the mod bus at start-up so mods can add cauldron interactions. */
public abstract class RegisterCauldronInteractionEvent extends Event implements IModBusEvent {
    /** Adds interactions for items or item tags to the cauldron dispatchers. */
    public static class Interaction extends RegisterCauldronInteractionEvent {
        /** Registers the interaction on every cauldron type. */
        public void registerToAll(Item item, CauldronInteraction interaction) {
            for (CauldronInteraction.Dispatcher dispatcher : CauldronInteraction.Dispatcher.all()) {
                dispatcher.put(item, interaction);
            }
        }

        public void registerToAll(TagKey<Item> tag, CauldronInteraction interaction) {
            for (CauldronInteraction.Dispatcher dispatcher : CauldronInteraction.Dispatcher.all()) {
                dispatcher.put(tag, interaction);
            }
        }
    }
}
