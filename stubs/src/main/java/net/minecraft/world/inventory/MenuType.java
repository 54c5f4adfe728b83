// Stand-in for net.minecraft.world.inventory.MenuType (outside code not served here): only what the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

/**
 * A registered kind of menu with the factory the client uses to build its copy. A factory that reads
 * extra data (NeoForge's IContainerFactory) overrides the three-argument create of MenuSupplier.
 */
public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    public T create(int containerId, Inventory playerInventory) {
        return constructor.create(containerId, playerInventory);
    }

    /** The client side of opening: builds the menu from the bytes the server wrote. */
    public T create(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        return constructor.create(containerId, playerInventory, extraData);
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory playerInventory);

        default T create(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
            return create(containerId, playerInventory);
        }
    }
}
