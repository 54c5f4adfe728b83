/*
 * Checks that a crusher keeps its state through a full save and load, and that nested item and
 * energy transactions roll back when either level is left uncommitted. It then checks that a
 * crusher recipe file and an energy monitor payload survive their codecs. The crusher's state is
 * built as a player would build it: the processor is shift-clicked in through the open menu, coal
 * and energy go in through the north-side capabilities, and the face, auto-input and redstone
 * settings arrive as payloads sent as the player.
 */
package BraneFen.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import BraneFen.Play;
import BraneFen.machine.io.MachineIoFaceMode;
import BraneFen.machine.io.MachineRedstoneMode;
import BraneFen.network.EnergyMonitorConfigPayload;
import BraneFen.network.MachineIoConfigPayload;
import BraneFen.network.MachineRedstoneControlPayload;
import BraneFen.recipe.CrusherRecipe;
import BraneFen.world.blockentity.CrusherBlockEntity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.Unpooled;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.registration.PayloadDispatch;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.Test;

/** Save/load and the wire formats the mod rests on, through the mod's own codecs; transfers that roll back. */
class RoundTripTest {
    /**
     * Position of the one crusher; every placement, use, capability lookup, payload and load in
     * the first test aims here.
     */
    static final BlockPos CRUSHER = new BlockPos(0, 64, 0);

    /**
     * Renders a slot as count and item id by rebuilding a stack from the handler's resource and
     * amount, so slots of two handlers compare as strings, for example "1
     * electrical_power:processor_micro".
     */
    static String slot(ResourceHandler<ItemResource> h, int i) {
        return h.getResource(i).toStack(h.getAmountAsInt(i)).toString();
    }

    @Test
    void machineSavesAndLoadsAndAnAbortedTransferLeavesItAsItWas() {
        Play play = Play.server();
        play.place("crusher", CRUSHER);
        // Slot 9 is the first main-inventory slot after the hotbar; from there the menu's
        // shift-click takes the processor into the machine, where the load check expects it in the
        // processor slot.
        play.player.getInventory().setItem(9, Play.stack("processor_micro", 1));
        play.use(CRUSHER, ItemStack.EMPTY);
        AbstractContainerMenu menu = play.player.containerMenu;
        for (int i = 0; i < menu.slots.size(); i++) {
            if (menu.getSlot(i).getItem().is(Play.item("processor_micro"))) menu.quickMoveStack(play.player, i);
        }
        play.player.closeContainer();
        ResourceHandler<ItemResource> items = play.level.getCapability(Capabilities.Item.BLOCK, CRUSHER, Direction.NORTH);
        EnergyHandler energy = play.level.getCapability(Capabilities.Energy.BLOCK, CRUSHER, Direction.NORTH);
        // One committed root transaction sets the baseline that the later checks compare against:
        // 5000 energy plus the coal.
        try (Transaction tx = Transaction.openRoot()) {
            items.insert(ItemResource.of(Play.stack("minecraft:coal", 1)), 10, tx);
            energy.insert(5000, tx);
            tx.commit();
        }
        PayloadDispatch.sendToServer(play.player, MachineIoConfigPayload.set(CRUSHER, Direction.EAST, 0, MachineIoFaceMode.NONE));
        PayloadDispatch.sendToServer(play.player, MachineIoConfigPayload.toggleAutoInput(CRUSHER));
        PayloadDispatch.sendToServer(play.player, MachineRedstoneControlPayload.set(CRUSHER, MachineRedstoneMode.LOW));

        CrusherBlockEntity placed = (CrusherBlockEntity) play.level.getBlockEntity(CRUSHER);
        // The full-metadata tag carries the block entity's id, which loadStatic uses to choose the
        // type; assertInstanceOf then confirms that a crusher came back.
        CompoundTag saved = placed.saveWithFullMetadata(play.level.registryAccess());
        var loaded = assertInstanceOf(CrusherBlockEntity.class,
                BlockEntity.loadStatic(CRUSHER, placed.getBlockState(), saved, play.level.registryAccess()));
        assertEquals(5000, loaded.getEnergyStorage().getAmountAsInt());
        assertEquals(slot(placed.getItemHandler(), 0), slot(loaded.getItemHandler(), 0));
        assertEquals("1 electrical_power:processor_micro", slot(loaded.getItemHandler(), loaded.getProcessorSlotIndex()));
        assertEquals(MachineIoFaceMode.NONE, loaded.ioConfig().get(Direction.EAST, 0));
        assertFalse(loaded.isAutoInputEnabled());
        assertEquals(MachineRedstoneMode.LOW, loaded.redstoneMode());
        // Saving the loaded copy must give the same tag, so one load neither drops nor alters any
        // saved field.
        assertEquals(saved, loaded.saveWithFullMetadata(play.level.registryAccess()));

        // Committed inside, aborted outside; and aborted inside, committed outside: both leave nothing.
        String before = slot(placed.getItemHandler(), 0);
        // The inner commit folds its changes into the outer transaction, where they show as 5000 +
        // 1000 = 6000. The outer then closes without a commit and rolls them back.
        try (Transaction outer = Transaction.openRoot()) {
            try (Transaction inner = Transaction.open(outer)) {
                assertEquals(5, items.insert(ItemResource.of(Play.stack("minecraft:coal", 1)), 5, inner));
                assertEquals(1000, energy.insert(1000, inner));
                inner.commit();
            }
            assertEquals(6000, energy.getAmountAsInt());
        }
        // Here the inner closes uncommitted, so its coal and energy are undone before the outer
        // commits, and nothing is left to keep.
        try (Transaction outer = Transaction.openRoot()) {
            try (Transaction inner = Transaction.open(outer)) {
                items.insert(ItemResource.of(Play.stack("minecraft:coal", 1)), 5, inner);
                energy.insert(1000, inner);
            }
            outer.commit();
        }
        // before was read after the setup insertions, so matching it and 5000 energy shows that
        // neither nested case left a trace.
        assertEquals(before, slot(placed.getItemHandler(), 0));
        assertEquals(5000, energy.getAmountAsInt());
    }

    @Test
    void recipeJsonAndPayloadsRoundTripThroughTheirCodecs() throws Exception {
        Play play = Play.server();
        var registries = play.level.registryAccess();
        JsonObject file;
        try (var in = RoundTripTest.class.getResourceAsStream("/data/electrical_power/recipe/crusher_coal_to_graphite_dust.json")) {
            file = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        @SuppressWarnings("unchecked")
        var serializer = (RecipeSerializer<CrusherRecipe>) BuiltInRegistries.RECIPE_SERIALIZER
                .getValue(Identifier.parse(file.get("type").getAsString()));
        // RegistryOps over JsonOps lets the codec resolve registry entries, such as item ids,
        // against this level's registries.
        var ops = RegistryOps.create(JsonOps.INSTANCE, registries);
        // The serializer's codec is a map codec; its codec() form parses and encodes the whole
        // object, and the parsed recipe is encoded straight back.
        CrusherRecipe recipe = serializer.codec().codec().parse(ops, file).getOrThrow();
        JsonElement encoded = serializer.codec().codec().encodeStart(ops, recipe).getOrThrow();
        // The expected JSON drops type, which the map codec neither reads nor writes, and the
        // fields that the file gives at their defaults.
        JsonObject expected = file.deepCopy();
        expected.remove("type");
        // Fields at their default (tier 1, count 1) are left out when encoding.
        expected.remove("minimum_processor_tier");
        expected.getAsJsonObject("result").remove("count");
        expected.getAsJsonObject("secondary_result").remove("count");
        assertEquals(expected, encoded);

        // A zero readable count after decode shows that decode read exactly what encode wrote, and
        // the received recipe must encode to the same JSON.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
        serializer.streamCodec().encode(buf, recipe);
        CrusherRecipe sent = serializer.streamCodec().decode(buf);
        assertEquals(0, buf.readableBytes());
        assertEquals(encoded, serializer.codec().codec().encodeStart(ops, sent).getOrThrow());

        // A theme colour with the high bit set travels as a negative VAR_INT.
        var payload = new EnergyMonitorConfigPayload(new BlockPos(-5, 70, 12), true, false, true, 2, 15, 0xFF336699);
        buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
        EnergyMonitorConfigPayload.STREAM_CODEC.encode(buf, payload);
        assertEquals(payload, EnergyMonitorConfigPayload.STREAM_CODEC.decode(buf));
        assertEquals(0, buf.readableBytes());
    }
}
