// Stand-in for net.neoforged.neoforge.client.event.RegisterPictureInPictureRenderersEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

import org.jetbrains.annotations.Nullable;

/** Mod bus: records a renderer factory per picture-in-picture state class. */
public class RegisterPictureInPictureRenderersEvent extends Event implements IModBusEvent {
    private final Map<Class<?>, Supplier<? extends PictureInPictureRenderer<?>>> factories = new LinkedHashMap<>();

    public <T extends PictureInPictureRenderState> void register(Class<T> stateClass,
                                                                 Supplier<? extends PictureInPictureRenderer<T>> factory) {
        factories.put(stateClass, factory);
    }

    public Map<Class<?>, Supplier<? extends PictureInPictureRenderer<?>>> factories() {
        return Map.copyOf(factories);
    }

    /** A new renderer for that state class, or null when none was registered. */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends PictureInPictureRenderState> PictureInPictureRenderer<T> create(Class<T> stateClass) {
        Supplier<? extends PictureInPictureRenderer<?>> factory = factories.get(stateClass);
        return factory == null ? null : (PictureInPictureRenderer<T>) factory.get();
    }
}
