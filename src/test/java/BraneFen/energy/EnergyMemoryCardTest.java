/*
 * These tests lay a copper line, turn chosen cables into meters and then use one
 * energy_memory_card stack on them. The outcome is read from the player's last system message key
 * and from the card's tooltip. The card keeps its linked meters on the stack itself, so each use
 * is given the same ItemStack object. tooltipCount builds the tooltip again on every call and
 * returns its last line, whose args are the linked count and the capacity.
 */
package BraneFen.energy;

import static org.junit.jupiter.api.Assertions.*;

import BraneFen.Play;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import org.junit.jupiter.api.Test;

/** The energy memory card links meters on use, unlinks them on sneak-use, and its tooltip counts them. */
class EnergyMemoryCardTest {
    /** A straight copper line along +x from start, with meters on the given offsets. */
    private static void meters(Play p, BlockPos start, int length, int... meterOffsets) {
        // Cables fill offsets 0 to length-1, so every meter offset must be below length to land on
        // a cable.
        for (int x = 0; x < length; x++) {
            p.place("cable_copper", start.offset(x, 0, 0));
        }
        for (int x : meterOffsets) {
            p.use(start.offset(x, 0, 0), Direction.UP, Play.stack("energy_meter", 1));
        }
    }

    private static Component tooltipCount(ItemStack card) {
        List<Component> lines = new ArrayList<>();
        // The tooltip is built with the empty context and the default display, without a world,
        // and each line is collected in order.
        card.getItem().appendHoverText(card, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, lines::add, TooltipFlag.NORMAL);
        return lines.getLast();
    }

    private static String lastMessage(Play p) {
        return p.player.systemMessages.getLast().text();
    }

    @Test
    void useLinksSneakUseUnlinksAndTheTooltipFollows() {
        Play p = Play.server();
        BlockPos start = new BlockPos(0, 64, 0);
        meters(p, start, 5, 1, 3);
        ItemStack card = Play.stack("energy_memory_card", 1);
        // A fresh card shows 0 linked out of 64.
        assertEquals(List.of(0, 64), tooltipCount(card).args());

        p.use(start.offset(1, 0, 0), Direction.UP, card);
        p.use(start.offset(3, 0, 0), Direction.UP, card);
        assertEquals("message.electrical_power.energy_memory_card.meter_added", lastMessage(p));
        assertEquals("item.electrical_power.energy_memory_card.tooltip_count", tooltipCount(card).text());
        assertEquals(List.of(2, 64), tooltipCount(card).args());

        p.player.setShiftKeyDown(true);
        p.use(start.offset(1, 0, 0), Direction.UP, card);
        assertEquals("message.electrical_power.energy_memory_card.meter_removed", lastMessage(p));
        assertEquals(List.of(1, 64), tooltipCount(card).args());
    }

    @Test
    void refusesDuplicatesUnknownMetersPlainCablesAndAFullCard() {
        Play p = Play.server();
        BlockPos start = new BlockPos(0, 64, 0);
        // Offsets 1 to 65 give 65 meters, one more than the card's 64, on a 67-cable line, so
        // offsets 0 and 66 stay plain cables.
        int[] offsets = new int[65];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = i + 1;
        }
        meters(p, start, 67, offsets);
        ItemStack card = Play.stack("energy_memory_card", 1);

        p.use(start.offset(1, 0, 0), Direction.UP, card);
        p.use(start.offset(1, 0, 0), Direction.UP, card);
        assertEquals("message.electrical_power.energy_memory_card.meter_already", lastMessage(p));
        int messages = p.player.systemMessages.size();
        // The plain cable at offset 0 adds no message, so the message count stays the same.
        p.use(start, Direction.UP, card);
        assertEquals(messages, p.player.systemMessages.size(), "a plain cable is not a meter");

        p.player.setShiftKeyDown(true);
        // The meter at offset 2 exists but was never added, so sneak-use reports that it is not on
        // the card.
        p.use(start.offset(2, 0, 0), Direction.UP, card);
        assertEquals("message.electrical_power.energy_memory_card.meter_not_on_card", lastMessage(p));

        p.player.setShiftKeyDown(false);
        // The card already holds offset 1. Offsets 2 to 64 bring it to 64, so the last use, on
        // offset 65, is refused as full.
        for (int x = 2; x <= 65; x++) {
            p.use(start.offset(x, 0, 0), Direction.UP, card);
        }
        assertEquals("message.electrical_power.energy_memory_card.card_full", lastMessage(p));
        assertEquals(List.of(64, 64), tooltipCount(card).args());
    }
}
