// Stand-in for net.minecraft.world.item.crafting.display.SlotDisplay (outside code not served here): only what the mod calls.
package net.minecraft.world.item.crafting.display;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

/** How a recipe viewer shows one slot. */
public interface SlotDisplay {
    /** The stacks this slot shows, in order. */
    List<ItemStack> resolveForStacks(SlotDisplayContext context);

    final class Empty implements SlotDisplay {
        public static final Empty INSTANCE = new Empty();

        private Empty() {
        }

        @Override
        public List<ItemStack> resolveForStacks(SlotDisplayContext context) {
            return List.of();
        }
    }

    record ItemSlotDisplay(Holder<Item> item) implements SlotDisplay {
        public ItemSlotDisplay(Item item) {
            this(item.builtInRegistryHolder());
        }

        @Override
        public List<ItemStack> resolveForStacks(SlotDisplayContext context) {
            return List.of(new ItemStack(item));
        }
    }

    record ItemStackSlotDisplay(ItemStackTemplate stack) implements SlotDisplay {
        @Override
        public List<ItemStack> resolveForStacks(SlotDisplayContext context) {
            return List.of(stack.create());
        }
    }

    /**
     * This stub lists the set's items straight away and never reads the context; the game's tag
     * slot display instead finds the tag through the registries the context carries, and it shows
     * nothing when they are absent.
     */
    record TagSlotDisplay(HolderSet<Item> tag) implements SlotDisplay {
        @Override
        public List<ItemStack> resolveForStacks(SlotDisplayContext context) {
            List<ItemStack> out = new ArrayList<>();
            for (Holder<Item> holder : tag) {
                out.add(new ItemStack(holder));
            }
            return out;
        }
    }

    record Composite(List<SlotDisplay> contents) implements SlotDisplay {
        @Override
        public List<ItemStack> resolveForStacks(SlotDisplayContext context) {
            List<ItemStack> out = new ArrayList<>();
            for (SlotDisplay part : contents) {
                out.addAll(part.resolveForStacks(context));
            }
            return out;
        }
    }

    record WithRemainder(SlotDisplay input, SlotDisplay remainder) implements SlotDisplay {
        @Override
        public List<ItemStack> resolveForStacks(SlotDisplayContext context) {
            return input.resolveForStacks(context);
        }
    }

    record WithAnyPotion(SlotDisplay display) implements SlotDisplay {
        @Override
        public List<ItemStack> resolveForStacks(SlotDisplayContext context) {
            return display.resolveForStacks(context);
        }
    }
}
