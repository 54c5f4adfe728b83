/*
 * Chooses one representative item for the tags and ingredients JEI shows. For tags in the mod's
 * own namespace it prefers a mod item, then a minecraft item, then any other item. For c: tags
 * whose path starts with "cables", and for all other tags, it takes the first mod item and falls
 * back to the first item. The package-level entry points wrap the chosen stack in a count-1
 * ItemStackSlotDisplay or a single-item Ingredient. When nothing resolves, they fall back to the
 * tag display, the tag ingredient, the empty display or null.
 */
package BraneFen.client.jei;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.display.SlotDisplay;

import org.jetbrains.annotations.Nullable;

final class ModRecipeTagResolver {
    /**
     * Namespace whose items win over the items of other namespaces in every lookup below.
     */
    private static final String MOD_NS = "electrical_power";
    private static final String C_NS = "c";

    private ModRecipeTagResolver() {
    }

    /** Single representative stack for an ingredient. */
    static ItemStack preferredStack(HolderLookup.Provider registries, Ingredient ingredient) {
        // The tag display is consulted first so tag preferences apply. Direct items are tried
        // when it yields no non-empty stack.
        if (ingredient.display() instanceof SlotDisplay.TagSlotDisplay tag) {
            ItemStack fromTag = preferredItemFromTag(registries, tag.tag());
            if (!fromTag.isEmpty()) {
                return fromTag;
            }
        }

        // For tag ingredients this is reached only when tag resolution gave nothing. It takes the
        // first non-empty stack among the direct items.
        Optional<ItemStack> fromItems = ingredient.items()
                .map(Holder::value)
                .map(item -> new ItemStack(item, 1))
                .filter(stack -> !stack.isEmpty())
                .findFirst();
        if (fromItems.isPresent()) {
            return fromItems.get();
        }

        // Returned when no stack could be found; every caller tests isEmpty before using the
        // result.
        return ItemStack.EMPTY;
    }

    /** Replaces a tag slot display with one concrete item when the tag resolves to one. */
    static SlotDisplay resolveSlotDisplay(HolderLookup.Provider registries, SlotDisplay slot) {
        // Displays that are not tag displays are returned unchanged.
        if (slot instanceof SlotDisplay.TagSlotDisplay tag) {
            ItemStack preferred = preferredItemFromTag(registries, tag.tag());
            if (!preferred.isEmpty()) {
                return itemDisplay(preferred);
            }
        }
        return slot;
    }

    static SlotDisplay preferredDisplay(HolderLookup.Provider registries, Ingredient ingredient) {
        ItemStack preferred = preferredStack(registries, ingredient);
        if (!preferred.isEmpty()) {
            return itemDisplay(preferred);
        }
        // Reached when preferredStack found nothing. A tag display then stays a tag display, and
        // any other display passes through unchanged.
        return resolveSlotDisplay(registries, ingredient.display());
    }

    static SlotDisplay preferredDisplayForTag(HolderLookup.Provider registries, TagKey<Item> tag) {
        ItemStack stack = preferredItemFromTag(registries, tag);
        if (!stack.isEmpty()) {
            return itemDisplay(stack);
        }
        // A tag the item registry does not know becomes the empty display rather than null.
        return registries.lookupOrThrow(Registries.ITEM)
                .get(tag)
                .<SlotDisplay>map(SlotDisplay.TagSlotDisplay::new)
                .orElse(SlotDisplay.Empty.INSTANCE);
    }

    /** Single-item ingredient when the tag resolves to an item; otherwise the tag ingredient, or null if the tag is unknown. */
    @Nullable
    static Ingredient preferredIngredient(HolderLookup.Provider registries, TagKey<Item> tag) {
        ItemStack stack = preferredItemFromTag(registries, tag);
        if (!stack.isEmpty()) {
            return Ingredient.of(stack.getItem());
        }
        return registries.lookupOrThrow(Registries.ITEM)
                .get(tag)
                .map(Ingredient::of)
                .orElse(null);
    }

    /**
     * Named sets go through the key-based rules below. Direct sets without a tag key simply use
     * their first holder.
     */
    private static ItemStack preferredItemFromTag(HolderLookup.Provider registries, HolderSet<Item> items) {
        return items.unwrapKey()
                .map(key -> preferredItemFromTag(registries, key))
                .orElseGet(() -> items.stream().findFirst()
                        .map(holder -> new ItemStack(holder.value(), 1))
                        .orElse(ItemStack.EMPTY));
    }

    private static ItemStack preferredItemFromTag(HolderLookup.Provider registries, TagKey<Item> tag) {
        Identifier location = tag.location();
        // The prefix test also matches paths such as "cables_thin" as well as "cables/copper".
        if (C_NS.equals(location.getNamespace())
                && location.getPath().startsWith("cables")) {
            // If the cable tag holds no mod item, control falls through to the general rules
            // below.
            ItemStack modCable = firstModItemInTag(registries, tag);
            if (!modCable.isEmpty()) {
                return modCable;
            }
        }

        if (MOD_NS.equals(location.getNamespace())) {
            // Each call starts with a fresh visiting list.
            return preferredModRecipeTagItem(registries, location, new ArrayList<>());
        }

        // For other tags (including common), still prefer a mod-owned entry when available.
        ItemStack modItem = firstModItemInTag(registries, tag);
        if (!modItem.isEmpty()) {
            return modItem;
        }

        // Otherwise the first item in the tag.
        return firstItemInTag(registries, tag);
    }

    private static ItemStack firstModItemInTag(HolderLookup.Provider registries, TagKey<Item> tag) {
        return registries.lookupOrThrow(Registries.ITEM)
                .get(tag)
                .flatMap(holders -> holders.stream()
                        .filter(holder -> holder.unwrapKey()
                                .map(key -> MOD_NS.equals(key.identifier().getNamespace()))
                                .orElse(false))
                        .findFirst())
                .map(holder -> new ItemStack(holder.value(), 1))
                .orElse(ItemStack.EMPTY);
    }

    private static ItemStack preferredModRecipeTagItem(
            HolderLookup.Provider registries,
            Identifier tagId,
            List<Identifier> visiting) {
        if (!visiting.add(tagId)) {
            return ItemStack.EMPTY;
        }

        HolderLookup.RegistryLookup<Item> itemLookup = registries.lookupOrThrow(Registries.ITEM);
        TagKey<Item> tagKey = TagKey.create(Registries.ITEM, tagId);
        Optional<HolderSet.Named<Item>> holders = itemLookup.get(tagKey);
        if (holders.isEmpty()) {
            return ItemStack.EMPTY;
        }

        ItemStack modItem = ItemStack.EMPTY;
        ItemStack vanillaItem = ItemStack.EMPTY;
        ItemStack fallback = ItemStack.EMPTY;

        for (Holder<Item> holder : holders.get()) {
            // Holders without a registry key cannot be sorted by namespace, so they are skipped.
            Identifier id = holder.unwrapKey().map(k -> k.identifier()).orElse(null);
            if (id == null) {
                continue;
            }

            ItemStack stack = new ItemStack(holder.value(), 1);
            if (stack.isEmpty()) {
                continue;
            }

            // Only the first item of each category is kept. A tag listing a minecraft item, then a
            // mod item, then another namespace's item yields the mod item.
            if (MOD_NS.equals(id.getNamespace())) {
                if (modItem.isEmpty()) {
                    modItem = stack;
                }
                continue;
            }

            if ("minecraft".equals(id.getNamespace())) {
                if (vanillaItem.isEmpty()) {
                    vanillaItem = stack;
                }
                continue;
            }

            if (fallback.isEmpty()) {
                fallback = stack;
            }
        }

        // Priority is mod item, then minecraft item, then any other namespace; the result is EMPTY
        // only when the tag held no usable keyed items.
        if (!modItem.isEmpty()) {
            return modItem;
        }
        if (!vanillaItem.isEmpty()) {
            return vanillaItem;
        }
        if (!fallback.isEmpty()) {
            return fallback;
        }
        return ItemStack.EMPTY;
    }

    private static ItemStack firstItemInTag(HolderLookup.Provider registries, TagKey<Item> tag) {
        return registries.lookupOrThrow(Registries.ITEM)
                .get(tag)
                .flatMap(holders -> holders.stream().findFirst())
                .map(holder -> new ItemStack(holder.value(), 1))
                .orElse(ItemStack.EMPTY);
    }

    private static SlotDisplay.ItemStackSlotDisplay itemDisplay(ItemStack stack) {
        // Count is forced to 1 so the display always shows a single item, whatever the source
        // stack's count.
        return new SlotDisplay.ItemStackSlotDisplay(ItemStackTemplate.fromNonEmptyStack(stack.copyWithCount(1)));
    }
}
