// Stand-in for net.neoforged.neoforge.client.event.RegisterMenuScreensEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mod bus: binds menu types to screen constructors (kept here and in MenuScreens). */
public class RegisterMenuScreensEvent extends Event implements IModBusEvent {
    private final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> registered = new LinkedHashMap<>();

    public <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type,
                                                                            MenuScreens.ScreenConstructor<M, U> constructor) {
        MenuScreens.register(type, constructor);
        registered.put(type, constructor);
    }

    public Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> registered() {
        return Map.copyOf(registered);
    }
}
