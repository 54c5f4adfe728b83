package BraneFen.client.jei;

import BraneFen.registry.ModBlocks;
import BraneFen.registry.ModFluids;
import BraneFen.registry.ModItems;
import BraneFen.registry.ModTags;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;

/**
 * JEI-side descriptor for the Tree Extractor process. One recipe per material:
 * <ul>
 *   <li>{@link Kind#RUBBER} - rubber logs (incl. dripping variant) → rubber fluid (mB) + rubber bucket.</li>
 *   <li>{@link Kind#RESIN} - any {@link ModTags#RESIN_LOG_ITEMS}
 *       minus rubber logs → resin fluid (mB) + resin bucket.</li>
 * </ul>
 */
public final class TreeExtractorJeiRecipe {

    public enum Kind {
        RUBBER,
        RESIN
    }

    private final Kind kind;

    public TreeExtractorJeiRecipe(Kind kind) {
        this.kind = kind;
    }

    /**
     * There is one entry per Kind, in enum order.
     */
    public static List<TreeExtractorJeiRecipe> all() {
        return List.of(new TreeExtractorJeiRecipe(Kind.RUBBER), new TreeExtractorJeiRecipe(Kind.RESIN));
    }

    public Kind kind() {
        return kind;
    }

    /**
     * Accepted log inputs for this recipe's material.
     */
    public List<ItemStack> logInputs() {
        return switch (kind) {
            case RUBBER -> rubberLogInputs();
            case RESIN -> resinLogInputs();
        };
    }

    /**
     * The tag is preferred. The two rubber log blocks are used only when there are no client
     * registries or the tag is unknown or empty.
     */
    private static List<ItemStack> rubberLogInputs() {
        List<ItemStack> fromTag = itemsFromTag(ModTags.RUBBER_LOG_ITEMS, false);
        if (!fromTag.isEmpty()) {
            return fromTag;
        }
        return List.of(
                new ItemStack(ModBlocks.RUBBER_LOG.get()),
                new ItemStack(ModBlocks.RUBBER_LOG_DRIP.get())
        );
    }

    /**
     * Rubber logs are excluded from the resin list, so a rubber log shows only under RUBBER. The
     * vanilla log list is the fallback when the tag gives nothing.
     */
    private static List<ItemStack> resinLogInputs() {
        List<ItemStack> fromTag = itemsFromTag(ModTags.RESIN_LOG_ITEMS, true);
        if (!fromTag.isEmpty()) {
            return fromTag;
        }
        return List.of(
                new ItemStack(Items.OAK_LOG),
                new ItemStack(Items.BIRCH_LOG),
                new ItemStack(Items.SPRUCE_LOG),
                new ItemStack(Items.JUNGLE_LOG),
                new ItemStack(Items.ACACIA_LOG),
                new ItemStack(Items.DARK_OAK_LOG),
                new ItemStack(Items.MANGROVE_LOG),
                new ItemStack(Items.CHERRY_LOG)
        );
    }

    /**
     * Resolves a registry item tag to one {@link ItemStack} of every member, optionally
     * skipping rubber logs. Empty when no client registries are available or the tag is unknown.
     */
    private static List<ItemStack> itemsFromTag(TagKey<net.minecraft.world.item.Item> tag, boolean excludeRubber) {
        HolderLookup.Provider registries = clientRegistries();
        if (registries == null) {
            return List.of();
        }
        return registries.lookupOrThrow(Registries.ITEM)
                .get(tag)
                .map(holders -> {
                    List<ItemStack> stacks = new ArrayList<>();
                    holders.forEach(holder -> {
                        ItemStack stack = new ItemStack(holder.value());
                        // Returning from the lambda skips only this holder, not the rest of the
                        // tag.
                        if (excludeRubber && stack.is(ModTags.RUBBER_LOG_ITEMS)) {
                            return;
                        }
                        stacks.add(stack);
                    });
                    return List.copyOf(stacks);
                })
                .orElse(List.of());
    }

    /**
     * This uses the same order as the roller recipes: level first, then connection, and null when
     * there is neither.
     */
    private static HolderLookup.Provider clientRegistries() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            return mc.level.registryAccess();
        }
        if (mc.getConnection() != null) {
            return mc.getConnection().registryAccess();
        }
        return null;
    }

    public Fluid outputFluid() {
        return kind == Kind.RUBBER ? ModFluids.RUBBER_STILL.get() : ModFluids.RESIN_STILL.get();
    }

    public ItemStack outputBucket() {
        return new ItemStack(kind == Kind.RUBBER
                ? ModItems.RUBBER_BUCKET.get()
                : ModItems.RESIN_BUCKET.get());
    }

    /**
     * 1000 mB is one bucket, matching the bucket output.
     */
    public long outputAmountMb() {
        return 1000L;
    }

    /**
     * Ticks per extraction cycle.
     */
    public int cycleTicks() {
        // At 100 mB per cycle and 1000 mB per log, one log takes 10 cycles, or 1000 ticks, which
        // is 50 seconds at 20 TPS.
        return 100;
    }

    /**
     * mB of fluid produced per cycle.
     */
    public int fluidMbPerCycle() {
        return 100;
    }

    /**
     * mB of fluid yielded per log.
     */
    public long fluidMbPerLog() {
        return 1000L;
    }

    /**
     * Over one log's 1000 ticks, this costs 35 × 1000 = 35,000 energy.
     */
    public int energyPerTick() {
        return 35;
    }
}
