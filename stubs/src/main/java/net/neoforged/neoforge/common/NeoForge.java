// Stand-in for net.neoforged.neoforge.common.NeoForge (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    /** The game's event bus (the real library); mod-bus events are refused on it. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder()
            .classChecker(eventType -> {
                if (IModBusEvent.class.isAssignableFrom(eventType)) {
                    throw new IllegalArgumentException(eventType + " is a mod-bus event and cannot be used on NeoForge.EVENT_BUS");
                }
            })
            .build();

    private NeoForge() {
    }
}
