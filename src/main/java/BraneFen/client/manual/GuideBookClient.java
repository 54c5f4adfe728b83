package BraneFen.client.manual;

import net.minecraft.client.Minecraft;

/**
 * Client entry point of the guide book item. It is assigned as the item's open hook from client
 * setup, so the item itself never references the screen class.
 */
public final class GuideBookClient {

    private GuideBookClient() {
    }

    /** Each call opens a fresh screen, which builds its pages in init and starts on the cover. */
    public static void open() {
        Minecraft.getInstance().gui.setScreen(new GuideBookScreen());
    }
}
