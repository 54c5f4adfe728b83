/*
 * Registers two sound events under "electrical_power" and exposes them as suppliers that yield the
 * SoundEvent once the deferred register has run.
 */
package BraneFen.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "electrical_power");

    public static final Supplier<SoundEvent> WIND_SOFT = register("wind_soft");
    public static final Supplier<SoundEvent> WIND_BLIZZARD = register("wind_blizzard");

    /**
     * Works from field initializers only because SOUND_EVENTS is declared above them; a
     * variable-range event's audible distance grows with its playback volume.
     */
    private static Supplier<SoundEvent> register(String name) {
        Identifier id = Identifier.fromNamespaceAndPath("electrical_power", name);
        return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(id));
    }

    private ModSounds() {}
}
