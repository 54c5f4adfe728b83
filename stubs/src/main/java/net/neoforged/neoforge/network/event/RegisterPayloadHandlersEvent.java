// Stand-in for net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Fired on the mod bus so mods register their payload types. */
public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    public PayloadRegistrar registrar(String namespace) {
        return new PayloadRegistrar(namespace);
    }
}
