/*
 * Defines tag keys for items, blocks and fluids. A TagKey only names a tag; which entries belong
 * to it comes from tag data loaded with the game's data packs. Most keys use the shared "c"
 * namespace, while the processor-mask and resin-log keys use "electrical_power".
 */
package BraneFen.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public final class ModTags {
    public static final TagKey<Item> RUBBER_BUCKETS = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "buckets/rubber"));
    public static final TagKey<Fluid> RUBBER_FLUIDS = TagKey.create(Registries.FLUID, Identifier.fromNamespaceAndPath("c", "fluid/rubber"));
    public static final TagKey<Item> RESIN_BUCKETS = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "buckets/resin"));
    public static final TagKey<Fluid> RESIN_FLUIDS = TagKey.create(Registries.FLUID, Identifier.fromNamespaceAndPath("c", "fluid/resin"));

    /**
     * Item and block tags with the same path, such as c:cables here and in CABLE_BLOCKS, are
     * separate tags because they sit in different registries, so each needs its own entries.
     */
    public static final TagKey<Item> CABLES = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "cables"));
    public static final TagKey<Item> CABLES_BARE = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "cables/bare"));
    public static final TagKey<Item> CABLES_INSULATED = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "cables/insulated"));
    public static final TagKey<Block> CABLE_BLOCKS = TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "cables"));
    public static final TagKey<Block> CABLE_BLOCKS_BARE = TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "cables/bare"));
    public static final TagKey<Block> CABLE_BLOCKS_INSULATED = TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "cables/insulated"));
    public static final TagKey<Item> PROCESSOR_MASKS = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("electrical_power", "processor_masks"));
    /**
     * RUBBER_LOGS and RUBBER_LOG_ITEMS share the path logs/rubber in the block and item
     * registries; a block's tag membership does not carry over to its item, so both lists must be
     * filled.
     */
    public static final TagKey<Block> RUBBER_LOGS = TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "logs/rubber"));
    public static final TagKey<Item> RUBBER_LOG_ITEMS = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "logs/rubber"));
    /**
     * Unlike the rubber logs, the resin-log pair uses the mod's own namespace, giving the ids
     * electrical_power:resin_logs for both blocks and items.
     */
    public static final TagKey<Block> RESIN_LOGS = TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("electrical_power", "resin_logs"));
    public static final TagKey<Item> RESIN_LOG_ITEMS = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("electrical_power", "resin_logs"));

    private ModTags() {}
}
