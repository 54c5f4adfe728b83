/*
 * Registers the resin fill interaction on every cauldron interaction map, for the resin bucket
 * item and for each item in the resin bucket tag, with both routed to
 * ResinCauldronHandler.addResin.
 */
package BraneFen.cauldron;

import BraneFen.registry.ModItems;
import BraneFen.registry.ModTags;

import net.neoforged.neoforge.event.RegisterCauldronInteractionEvent;

public final class ModCauldronInteractions {
	private ModCauldronInteractions() {
	}

	public static void registerInteractions(RegisterCauldronInteractionEvent.Interaction event) {
		event.registerToAll(ModItems.RESIN_BUCKET.get(), ResinCauldronHandler::addResin);
		event.registerToAll(ModTags.RESIN_BUCKETS, ResinCauldronHandler::addResin);
	}
}
