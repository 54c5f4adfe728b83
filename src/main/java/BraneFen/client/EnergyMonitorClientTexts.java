/*
 * Builds the text rows and colors that the energy monitor screen draws, from linked relay
 * snapshots and the summed input and output flow. buildLines can start with three total rows. It
 * then adds either one dim placeholder row when there are no relays, or one row per relay inside a
 * scroll window, each named through meterName. noPowerLines is used instead of all of that and
 * yields a single message row. DisplayLines carries the rows together with the raw totals.
 */
package BraneFen.client;

import BraneFen.client.screen.BatteryScreen;
import BraneFen.world.monitor.EnergyMonitorDisplayPrefs;
import BraneFen.world.monitor.LinkedRelaySnapshot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Строки экрана монитора энергии.
 */
public final class EnergyMonitorClientTexts {

    public static final int COLOR_INPUT = 0xFF55FF55;
    public static final int COLOR_OUTPUT = 0xFFFF5555;
    public static final int COLOR_OFFLINE = 0xFFFF5555;
    public static final int COLOR_DIM = 0xFFAAAAAA;

    private EnergyMonitorClientTexts() {
    }

    /**
     * One drawn row: text that is already translated and formatted, plus an ARGB color.
     */
    public record DisplayLine(String text, int color) {
    }

    /**
     * totalIn and totalOut are passed through unscaled, as per-tick values, whichever unit the row
     * text uses.
     */
    public record DisplayLines(List<DisplayLine> lines, int totalIn, int totalOut) {
    }

    /**
     * Returns "#" when names are hidden. A null or blank name falls back to the translated generic
     * energy meter name. A name starting with the mod's block or item translation prefix is
     * translated, and any other string is shown unchanged.
     */
    public static String meterName(LinkedRelaySnapshot snap, boolean showNames) {
        if (!showNames) {
            return "#";
        }
        if (snap.name == null || snap.name.isBlank()) {
            return Component.translatable("block.electrical_power.energy_meter").getString();
        }
        String raw = snap.name;
        if (raw.startsWith("block.electrical_power.") || raw.startsWith("item.electrical_power.")) {
            return Component.translatable(raw).getString();
        }
        return raw;
    }

    public static DisplayLines buildLines(
            EnergyMonitorDisplayPrefs prefs,
            List<LinkedRelaySnapshot> relays,
            int totalIn,
            int totalOut,
            int maxMeterLines,
            int meterScrollStart,
            boolean hasCard) {
        List<DisplayLine> lines = new ArrayList<>();
        // Flows are per tick, and FE/s multiplies by the 20 ticks in a second, so 150 FE/t shows
        // as 3000 FE/s.
        int unitMul = prefs.useFePerSecond ? 20 : 1;
        String unit = prefs.useFePerSecond ? "FE/s" : "FE/t";
        int theme = prefs.themeColor;
        if (prefs.showTotals) {
            // Each total is widened to long before it is multiplied by unitMul.
            lines.add(new DisplayLine(
                    Component.translatable(
                            "gui.electrical_power.energy_monitor.input",
                            BatteryScreen.formatFe((long) totalIn * unitMul),
                            unit).getString(),
                    COLOR_INPUT));
            lines.add(new DisplayLine(
                    Component.translatable(
                            "gui.electrical_power.energy_monitor.output",
                            BatteryScreen.formatFe((long) totalOut * unitMul),
                            unit).getString(),
                    COLOR_OUTPUT));
            // The net row takes the theme color instead of a fixed color, and formatFeSigned
            // supplies its sign.
            lines.add(new DisplayLine(
                    Component.translatable(
                            "gui.electrical_power.energy_monitor.net",
                            BatteryScreen.formatFeSigned((long) (totalIn - totalOut) * unitMul),
                            unit).getString(),
                    theme));
        }
        // An empty relay list ends the rows with one dim message, chosen by whether a card is
        // present, and adds no meter rows.
        if (relays.isEmpty()) {
            String key = hasCard ? "gui.electrical_power.energy_monitor.empty" : "gui.electrical_power.energy_monitor.no_card";
            lines.add(new DisplayLine(Component.translatable(key).getString(), COLOR_DIM));
            return new DisplayLines(lines, totalIn, totalOut);
        }
        // A negative scroll start clamps to 0, and a negative maxMeterLines means no limit. With
        // 10 relays, start 8 and 5 visible, the bound start + i < size stops the loop after 2
        // rows. A start past the end gives no meter rows.
        int start = Math.max(0, meterScrollStart);
        int visible = maxMeterLines < 0 ? relays.size() : maxMeterLines;
        for (int i = 0; i < visible && start + i < relays.size(); i++) {
            LinkedRelaySnapshot snap = relays.get(start + i);
            String name = meterName(snap, prefs.showNames);
            // An offline relay gets " OFF" and COLOR_OFFLINE, and this wins over the input or
            // output color.
            if (!snap.online) {
                name += " OFF";
            }
            // The sign comes from the relay's direction, not from its flow value.
            String sign = snap.isInput ? "+" : "-";
            String line = name + " " + sign + BatteryScreen.formatFe((long) snap.flowPerTick() * unitMul);
            int color = !snap.online ? COLOR_OFFLINE : snap.isInput ? COLOR_INPUT : COLOR_OUTPUT;
            lines.add(new DisplayLine(line, color));
        }
        return new DisplayLines(lines, totalIn, totalOut);
    }

    /**
     * A themeColor of 0 falls back to COLOR_DIM, and both totals are reported as 0.
     */
    public static DisplayLines noPowerLines(int themeColor) {
        return new DisplayLines(
                List.of(new DisplayLine(
                        Component.translatable("gui.electrical_power.energy_monitor.no_power").getString(),
                        themeColor == 0 ? COLOR_DIM : themeColor)),
                0,
                0);
    }
}
