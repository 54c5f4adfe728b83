/*
 * Checks the client side of item pipe travel. A silver item pipe between two chests, configured on
 * its west face, pulls an iron ingot from the source chest, and the server sends an
 * ItemPipeTravelPayload. untilTravelReceived ticks the server until PayloadDispatch records that
 * payload as handled. drawnItems renders one frame of the pipe's registered block entity renderer
 * and keeps its item submits. The tests assert that the item is drawn once while it travels, and
 * that the client stops drawing it on arrival, when the destination is removed, and after logging
 * out and back in.
 */
package BraneFen.clientjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BraneFen.Play;
import BraneFen.network.ItemPipeTravelPayload;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.ClientRegistration;
import net.neoforged.neoforge.network.registration.PayloadDispatch;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

/** An item pipe's travel payload reaches the client, which animates the item through the pipe until it arrives. */
class ItemPipeTravelClientTest {
    static final BlockPos SRC = new BlockPos(0, 64, 0);
    static final BlockPos PIPE = SRC.east();
    static final BlockPos DST = PIPE.east();

    /** A logged-in client; chest, pulling pipe, chest; one iron ingot put into the source chest. */
    static Play line() {
        Play p = Play.client();
        Minecraft.getInstance().login(p.player);
        p.place("minecraft:chest", SRC);
        p.place("item_pipe_silver", PIPE);
        p.place("minecraft:chest", DST);
        // The configurator is used on the pipe's west face, the side toward the source chest; the
        // travel payload that follows shows the pipe pulls from there.
        p.use(PIPE, Direction.WEST, Play.stack("configurator", 1));
        // The insert runs inside a root transaction and takes effect only once commit is called.
        try (Transaction tx = Transaction.openRoot()) {
            p.level.getCapability(Capabilities.Item.BLOCK, SRC, Direction.UP).insert(ItemResource.of(Items.IRON_INGOT), 1, tx);
            tx.commit();
        }
        // Clearing the sent-payload log means untilTravelReceived sees only payloads sent after
        // the ingot was inserted.
        PayloadDispatch.clearSent();
        return p;
    }

    /** Server ticks until the pipe has sent its travel payload to the client. */
    static void untilTravelReceived(Play p) {
        // Runs up to 60 single ticks and stops after the first tick at which a travel payload has
        // been both sent and handled. The assertion after the loop fails the test if 60 ticks were
        // not enough.
        for (int i = 0; i < 60 && PayloadDispatch.sent().stream().noneMatch(s -> s.payload() instanceof ItemPipeTravelPayload && s.handled()); i++) {
            p.tick(1);
        }
        assertTrue(PayloadDispatch.sent().stream().anyMatch(s -> s.payload() instanceof ItemPipeTravelPayload && s.handled()));
    }

    /** One frame of the item pipe renderer the client start registered. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<SubmitNodeStorage.Submit> drawnItems(Play p) {
        Minecraft mc = Minecraft.getInstance();
        BlockEntityRendererProvider provider = ClientRegistration.last().renderers().get(0).blockEntityRenderers()
                .get(p.level.getBlockEntity(PIPE).getType());
        BlockEntityRenderer renderer = provider.create(new BlockEntityRendererProvider.Context(mc.font, mc.getItemModelResolver()));
        BlockEntityRenderState state = renderer.createRenderState();
        renderer.extractRenderState(p.level.getBlockEntity(PIPE), state, 0f, Vec3.atCenterOf(PIPE).add(0, 0, 3), null);
        SubmitNodeStorage out = new SubmitNodeStorage();
        renderer.submit(state, new PoseStack(), out, new CameraRenderState());
        // Only item submits are returned, so one ingot in flight gives a list with one entry.
        return out.submits("item");
    }

    @Test
    void travellingItemIsDrawnInThePipeUntilItArrives() {
        Play p = line();
        untilTravelReceived(p);
        List<SubmitNodeStorage.Submit> items = drawnItems(p);
        assertEquals(1, items.size());
        assertTrue(((ItemStack) items.get(0).subject()).is(Items.IRON_INGOT));

        // After 20 server ticks the ingot has arrived, and a client tick then lets the client drop
        // the finished travel before the next frame is drawn.
        p.tick(20);
        Minecraft.getInstance().tick();
        assertEquals(List.of(), drawnItems(p), "the item has arrived: the client dropped its travel");
    }

    @Test
    void breakingThePathOrLoggingOutDropsTheTravel() {
        Play p = line();
        untilTravelReceived(p);
        // Removing the destination chest alone is enough for the next frame to draw nothing,
        // before any client tick runs.
        p.level.removeBlock(DST, false);
        assertEquals(List.of(), drawnItems(p), "the destination is gone");
        Minecraft.getInstance().tick();

        // A fresh chest and a second ingot start a new travel, and the log is cleared again so the
        // wait sees only this one.
        p.place("minecraft:chest", DST);
        p.tick(2);
        try (Transaction tx = Transaction.openRoot()) {
            p.level.getCapability(Capabilities.Item.BLOCK, SRC, Direction.UP).insert(ItemResource.of(Items.IRON_INGOT), 1, tx);
            tx.commit();
        }
        PayloadDispatch.clearSent();
        untilTravelReceived(p);
        // Logs out and back in as the same player; although the travel was received before logout,
        // the new session must draw nothing.
        Minecraft.getInstance().logout();
        Minecraft.getInstance().login(p.player);
        assertEquals(List.of(), drawnItems(p), "a new session starts without old travels");
    }
}
