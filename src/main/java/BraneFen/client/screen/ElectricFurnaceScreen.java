package BraneFen.client.screen;

import BraneFen.client.gui.MachineGuiLayout;
import BraneFen.world.menu.ElectricFurnaceMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen for the electric furnace. The shared machine screen draws the default background, the
 * energy bar and the progress bar at the positions of {@link MachineGuiLayout#electricFurnace()}.
 */
public class ElectricFurnaceScreen extends AbstractMachineScreen<ElectricFurnaceMenu> {

    public ElectricFurnaceScreen(ElectricFurnaceMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, MachineGuiLayout.electricFurnace());
    }
}
