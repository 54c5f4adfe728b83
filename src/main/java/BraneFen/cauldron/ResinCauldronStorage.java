/*
 * Keeps per-position resin cauldron state for one server level and saves it with the level's data
 * storage. A codec flattens the map into position-keyed records and rebuilds it, and empty entries
 * are dropped in both directions. Each server tick, tick advances soak timers in loaded positions
 * and drops entries whose block is no longer a cauldron or that have emptied. It also pushes each
 * entry's state to its block through ResinCauldronVisual, and marks the data dirty when anything
 * changed.
 */
package BraneFen.cauldron;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * 全局注册表：所有树脂工艺大锅的状态（按坐标合并存储）。
 * <p>
 * 随 {@code ServerLevel#getDataStorage()} 持久化（区块卸载/存档重载不丢失）。
 * tick 中清理已不是大锅的孤儿条目，并承担「批量同步视觉」职责。
 */
public final class ResinCauldronStorage extends SavedData {
    /** 一纸 = 100 mB。 */
    public static final int MB_PER_PAPER = 100;
    /** 一树脂 = 1000 mB。 */
    public static final int MB_PER_RESIN_ITEM = 1000;
    /** 单大锅树脂上限（mB）。 */
    public static final int MAX_RESIN_MB = 1000;
    /** 一纸浸制时长（ticks）。 */
    public static final int SOAK_TICKS = 1200;

    /**
     * Key under which the level's data storage saves and finds this data.
     */
    private static final Identifier DATA_ID = Identifier.fromNamespaceAndPath("electrical_power", "resin_cauldrons");

    /**
     * Flat save form of one entry: the position is packed into a long by BlockPos.asLong, and the
     * soak timers are a plain list of remaining ticks.
     */
    private record StoredEntry(long pos, int resinMb, List<Integer> soakTicks, int finished) {
    }

    private static final Codec<StoredEntry> STORED_ENTRY_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.fieldOf("pos").forGetter(StoredEntry::pos),
            Codec.INT.fieldOf("resin_mb").forGetter(StoredEntry::resinMb),
            Codec.INT.listOf().fieldOf("soak_ticks").forGetter(StoredEntry::soakTicks),
            Codec.INT.fieldOf("finished").forGetter(StoredEntry::finished)).apply(instance, StoredEntry::new));

    private static final Codec<ResinCauldronStorage> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            STORED_ENTRY_CODEC.listOf().fieldOf("entries").forGetter(ResinCauldronStorage::serializeEntries))
            .apply(instance, ResinCauldronStorage::fromSerialized));

    /**
     * Used by get to load saved data, or to build an empty instance with the no-argument
     * constructor when none exists; DataFixTypes.LEVEL picks the data fixer run on load.
     */
    public static final SavedDataType<ResinCauldronStorage> TYPE = new SavedDataType<>(
            DATA_ID,
            ResinCauldronStorage::new,
            CODEC,
            DataFixTypes.LEVEL);

    /** 单个大锅的状态。 */
    public static final class Entry {
        int resinMb;
        /**
         * One value per paper still soaking, each the ticks it has left.
         */
        final List<Integer> soakTicksLeft = new ArrayList<>();
        int finishedCount;

        public int resinMb() {
            return resinMb;
        }

        public int soakingCount() {
            return soakTicksLeft.size();
        }

        public int finishedCount() {
            return finishedCount;
        }

        /** 无树脂/无浸制/无成品 → 可随时回收为普通空大锅。 */
        public boolean isEmpty() {
            return resinMb <= 0 && soakTicksLeft.isEmpty() && finishedCount <= 0;
        }

        /**
         * Lowers every timer by one; a timer that reaches zero moves its paper into finishedCount
         * and plays a brewing sound. For example, a timer of 1 becomes 0, is removed, and
         * finishedCount grows by one. Returns true whenever any paper was soaking, so the data is
         * marked dirty every tick while soaking lasts.
         */
        boolean tick(ServerLevel level, BlockPos pos) {
            boolean changed = false;
            for (int i = 0; i < soakTicksLeft.size(); i++) {
                int left = soakTicksLeft.get(i) - 1;
                if (left <= 0) {
                    soakTicksLeft.remove(i);
                    // Removing shifts the next timer into slot i, so stepping back keeps it from
                    // being skipped.
                    i--;
                    finishedCount++;
                    changed = true;
                    level.playSound(null, pos, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 0.5F, 1.0F);
                } else {
                    soakTicksLeft.set(i, left);
                    changed = true;
                }
            }
            return changed;
        }
    }

    private final Map<BlockPos, Entry> entries = new HashMap<>();

    private ResinCauldronStorage() {
    }

    private ResinCauldronStorage(List<StoredEntry> stored) {
        for (StoredEntry storedEntry : stored) {
            Entry entry = new Entry();
            entry.resinMb = storedEntry.resinMb();
            entry.soakTicksLeft.addAll(storedEntry.soakTicks());
            entry.finishedCount = storedEntry.finished();
            // Empty entries are not restored, matching serializeEntries, which never writes them.
            if (!entry.isEmpty()) {
                this.entries.put(BlockPos.of(storedEntry.pos()), entry);
            }
        }
    }

    private static ResinCauldronStorage fromSerialized(List<StoredEntry> stored) {
        return new ResinCauldronStorage(stored);
    }

    private List<StoredEntry> serializeEntries() {
        List<StoredEntry> stored = new ArrayList<>();
        for (Map.Entry<BlockPos, Entry> mapEntry : this.entries.entrySet()) {
            Entry entry = mapEntry.getValue();
            if (entry.isEmpty()) {
                continue;
            }
            // List.copyOf snapshots the timers so the record does not follow later changes.
            stored.add(new StoredEntry(
                    mapEntry.getKey().asLong(),
                    entry.resinMb,
                    List.copyOf(entry.soakTicksLeft),
                    entry.finishedCount));
        }

        return stored;
    }

    public static ResinCauldronStorage get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /** 取出（不存在则新建空条目）。 */
    public Entry getOrCreate(BlockPos pos) {
        // Stores an immutable copy of the key and does not mark the data dirty; an entry left
        // empty is removed on the next tick of a loaded cauldron.
        return this.entries.computeIfAbsent(pos.immutable(), ignored -> new Entry());
    }

    /** 取出（不存在返回 null）。 */
    public Entry get(BlockPos pos) {
        return this.entries.get(pos);
    }

    public void remove(BlockPos pos) {
        if (this.entries.remove(pos) != null) {
            // Only an actual removal marks the data for saving.
            this.setDirty();
        }
    }

    /** 该坐标是否无持久业务（树脂为0 + 无浸制 + 无成品）。无条目也视为 true。 */
    public boolean isEmpty(BlockPos pos) {
        Entry entry = this.entries.get(pos);
        return entry == null || entry.isEmpty();
    }

    /** 按各条目状态，逐个同步大锅视觉。 */
    public void syncAllVisuals(ServerLevel level) {
        // Unlike tick, this visits every entry, loaded or not, and removes nothing.
        for (Map.Entry<BlockPos, Entry> mapEntry : this.entries.entrySet()) {
            ResinCauldronVisual.sync(level, mapEntry.getKey(), mapEntry.getValue());
        }
    }

    /** 每 tick：推进所有浸制计时 + 同步视觉。 */
    public void tick(ServerLevel level) {
        if (this.entries.isEmpty()) {
            return;
        }
        boolean changed = false;
        Iterator<Map.Entry<BlockPos, Entry>> iterator = this.entries.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, Entry> mapEntry = iterator.next();
            BlockPos pos = mapEntry.getKey();

            // Unloaded positions are skipped, so their soak timers pause until the chunk loads
            // again.
            if (!level.isLoaded(pos)) {
                continue;
            }

            // 清理孤儿条目（该位置已不是大锅）
            if (!ResinCauldronVisual.isAnyCauldron(level.getBlockState(pos))) {
                iterator.remove();
                changed = true;
                continue;
            }

            Entry entry = mapEntry.getValue();
            if (entry.tick(level, pos)) {
                changed = true;
            }
            // 同步视觉（每 tick）
            ResinCauldronVisual.sync(level, pos, entry);
            // 条目清空 → 移除
            if (entry.isEmpty()) {
                // The sync above runs first, so an entry that just emptied has already turned its
                // block back into a plain cauldron.
                iterator.remove();
                changed = true;
            }
        }
        // One setDirty covers every timer step and removal made in this pass.
        if (changed) {
            this.setDirty();
        }
    }
}
