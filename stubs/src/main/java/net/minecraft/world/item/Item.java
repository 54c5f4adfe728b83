// Stand-in for net.minecraft.world.item.Item (outside code not served here): only what the mod calls.
package net.minecraft.world.item;

import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import org.jetbrains.annotations.Nullable;

/** A kind of item: stack size, durability, crafting remainder and the right-click on a block (useOn). */
public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;
    @Nullable
    private final Item craftingRemainder;
    private final boolean blockDescriptionPrefix;
    @Nullable
    private final ResourceKey<Item> id;

    public Item(Properties properties) {
        this.maxDamage = properties.maxDamage;
        this.maxStackSize = properties.maxDamage > 0 ? 1 : properties.maxStackSize;
        this.craftingRemainder = properties.craftingRemainder;
        this.blockDescriptionPrefix = properties.blockDescriptionPrefix;
        this.id = properties.id;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public Holder<Item> builtInRegistryHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(this);
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public int getDefaultMaxDamage() {
        return maxDamage;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /** What is left in the crafting grid after this item is used (e.g. the bucket), or null. */
    @Nullable
    public ItemStackTemplate getCraftingRemainder() {
        return craftingRemainder == null ? null : new ItemStackTemplate(craftingRemainder.builtInRegistryHolder(), 1);
    }

    /** Right-click on a block with this item; nothing happens by default. */
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
    }

    /** Right-click with this item in hand (not on a block); nothing happens by default. */
    public InteractionResult use(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** "item.ns.path" ("block.ns.path" for block-described items) of the registered id. */
    public String getDescriptionId() {
        // With no id set, this stub falls back to the registry key or "item.unregistered";
        // Minecraft's Item cannot be built without an id.
        Identifier key = id != null ? id.identifier() : BuiltInRegistries.ITEM.getKey(this);
        if (this instanceof BlockItem blockItem && (blockDescriptionPrefix || id == null)) {
            Identifier blockKey = BuiltInRegistries.BLOCK.getKey(blockItem.getBlock());
            if (blockKey != null) {
                return blockKey.toLanguageKey("block");
            }
        }
        if (blockDescriptionPrefix && key != null) {
            return key.toLanguageKey("block");
        }
        return key == null ? "item.unregistered" : key.toLanguageKey("item");
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        Identifier key = BuiltInRegistries.ITEM.getKey(this);
        return key == null ? super.toString() : key.toString();
    }

    /** Context for tooltips: the registries, when there is a level. */
    public interface TooltipContext {
        TooltipContext EMPTY = () -> null;

        @Nullable
        HolderLookup.Provider registries();

        static TooltipContext of(@Nullable HolderLookup.Provider registries) {
            return () -> registries;
        }
    }

    public static class Properties {
        private int maxStackSize = 64;
        private int maxDamage;
        @Nullable
        private Item craftingRemainder;
        private boolean blockDescriptionPrefix;
        @Nullable
        private ResourceKey<Item> id;

        public Properties stacksTo(int max) {
            this.maxStackSize = max;
            return this;
        }

        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties craftRemainder(Item item) {
            this.craftingRemainder = item;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.blockDescriptionPrefix = true;
            return this;
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }
    }
}
