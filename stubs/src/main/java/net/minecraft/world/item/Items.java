// Stand-in for net.minecraft.world.item.Items (outside code not served here): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/**
 * The vanilla items the mod names, registered under minecraft: ids in BuiltInRegistries.ITEM when this
 * class loads (the start loads it). Items of blocks the world stand-in has are BlockItems of those blocks;
 * the others (planks, ores...) are plain items here, they are only shown or compared.
 */
public class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item PAPER = register("paper", new Item.Properties());
    public static final Item QUARTZ = register("quartz", new Item.Properties());
    public static final Item REDSTONE = register("redstone", new Item.Properties());
    public static final Item COAL = register("coal", new Item.Properties());
    public static final Item RAW_IRON = register("raw_iron", new Item.Properties());
    public static final Item RAW_COPPER = register("raw_copper", new Item.Properties());
    public static final Item RAW_GOLD = register("raw_gold", new Item.Properties());
    public static final Item EMERALD = register("emerald", new Item.Properties());
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item.Properties());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item.Properties());
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item COPPER_INGOT = register("copper_ingot", new Item.Properties());
    public static final Item GOLD_INGOT = register("gold_ingot", new Item.Properties());
    public static final Item IRON_ORE = register("iron_ore", new Item.Properties());
    public static final Item DIAMOND_ORE = register("diamond_ore", new Item.Properties());
    public static final Item OAK_LOG = registerBlock("oak_log", Blocks.OAK_LOG);
    public static final Item BIRCH_LOG = registerBlock("birch_log", Blocks.BIRCH_LOG);
    public static final Item SPRUCE_LOG = registerBlock("spruce_log", Blocks.SPRUCE_LOG);
    public static final Item JUNGLE_LOG = registerBlock("jungle_log", Blocks.JUNGLE_LOG);
    public static final Item ACACIA_LOG = registerBlock("acacia_log", Blocks.ACACIA_LOG);
    public static final Item DARK_OAK_LOG = registerBlock("dark_oak_log", Blocks.DARK_OAK_LOG);
    public static final Item MANGROVE_LOG = registerBlock("mangrove_log", Blocks.MANGROVE_LOG);
    public static final Item CHERRY_LOG = registerBlock("cherry_log", Blocks.CHERRY_LOG);
    public static final Item JUNGLE_PLANKS = register("jungle_planks", new Item.Properties());
    public static final Item BARRIER = register("barrier", new Item.Properties());
    public static final Item TINTED_GLASS = register("tinted_glass", new Item.Properties());
    // Named by the mod's crafting recipes (data/electrical_power/recipe) and the guide's laser focus page.
    public static final Item STICK = register("stick", new Item.Properties());
    public static final Item CLAY_BALL = register("clay_ball", new Item.Properties());
    public static final Item FEATHER = register("feather", new Item.Properties());
    public static final Item MAP = register("map", new Item.Properties());

    static {
        for (DyeColor color : DyeColor.values()) {
            // Dyes are plain items without fields here; Minecraft's are DyeItem instances held in
            // Items fields such as RED_DYE.
            register(color.getSerializedName() + "_dye", new Item.Properties());
        }
    }

    public static final Item CHEST = registerBlock("chest", Blocks.CHEST);
    public static final Item CAULDRON = registerBlock("cauldron", Blocks.CAULDRON);
    public static final Item BRICKS = registerBlock("bricks", Blocks.BRICKS);
    public static final Item BRICK_WALL = registerBlock("brick_wall", Blocks.BRICK_WALL);
    public static final Item REDSTONE_BLOCK = registerBlock("redstone_block", Blocks.REDSTONE_BLOCK);
    public static final Item GLASS = registerBlock("glass", Blocks.GLASS);
    public static final Item BUCKET = registerBucket("bucket", new BucketItem(Fluids.EMPTY, props("bucket").stacksTo(16)));
    public static final Item WATER_BUCKET = registerBucket("water_bucket", new BucketItem(Fluids.WATER, props("water_bucket").stacksTo(1).craftRemainder(BUCKET)));
    public static final Item LAVA_BUCKET = registerBucket("lava_bucket", new BucketItem(Fluids.LAVA, props("lava_bucket").stacksTo(1).craftRemainder(BUCKET)));

    private static Item.Properties props(String path) {
        return new Item.Properties().setId(ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path)));
    }

    private static Item register(String path, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(path),
                new Item(properties.setId(ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path)))));
    }

    private static Item registerBlock(String path, Block block) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(path),
                new BlockItem(block, props(path).useBlockDescriptionPrefix()));
    }

    private static Item registerBucket(String path, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(path), item);
    }

    /** Loads this class, which registers the items above. */
    public static void bootstrap() {
    }
}
