// Stand-in for net.minecraft.core.cauldron.CauldronInteraction (outside code not served here): only what the mod calls.
package net.minecraft.core.cauldron;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** What using an item on a cauldron does. */
@FunctionalInterface
public interface CauldronInteraction {
    /** Falls through to the empty-hand use, as an unknown item does in the game. */
    CauldronInteraction DEFAULT = (state, level, pos, player, hand, stack) -> InteractionResult.TRY_WITH_EMPTY_HAND;

    /** The dispatcher of the plain empty cauldron. */
    Dispatcher EMPTY = new Dispatcher();

    InteractionResult interact(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, ItemStack stack);

    /** Item and item-tag interactions of one cauldron type; every dispatcher made is listed in {@link #all()}. */
    final class Dispatcher {
        private static final List<Dispatcher> ALL = new ArrayList<>();

        private final Map<Item, CauldronInteraction> byItem = new HashMap<>();
        private final Map<TagKey<Item>, CauldronInteraction> byTag = new LinkedHashMap<>();

        public Dispatcher() {
            ALL.add(this);
        }

        /** Every dispatcher made so far; the vanilla blocks (and so the vanilla cauldron's) are made first. */
        public static List<Dispatcher> all() {
            Objects.requireNonNull(Blocks.CAULDRON);
            return Collections.unmodifiableList(ALL);
        }

        public void put(Item item, CauldronInteraction interaction) {
            byItem.put(item, interaction);
        }

        public void put(TagKey<Item> tag, CauldronInteraction interaction) {
            byTag.put(tag, interaction);
        }

        public CauldronInteraction get(ItemStack stack) {
            CauldronInteraction found = byItem.get(stack.getItem());
            if (found != null) {
                return found;
            }
            for (Map.Entry<TagKey<Item>, CauldronInteraction> e : byTag.entrySet()) {
                if (stack.is(e.getKey())) {
                    return e.getValue();
                }
            }
            return DEFAULT;
        }
    }
}
