// Stand-in for net.minecraft.world.level.block.Blocks (outside code not served here): only what the mod calls.
package net.minecraft.world.level.block;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/** The vanilla blocks the mod names, registered under minecraft: ids. */
public final class Blocks {
    public static final Block AIR = register("air", Block::new, p().air().noCollision().replaceable());
    public static final Block STONE = register("stone", Block::new, p().mapColor(MapColor.STONE).strength(1.5F, 6.0F)
            .requiresCorrectToolForDrops());
    public static final Block BEDROCK = register("bedrock", Block::new, p().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F));
    /**
     * Water and lava are plain blocks here with no fluid behind them, unlike Minecraft, where each
     * is a liquid block backed by its fluid.
     */
    public static final Block WATER = register("water", Block::new, p().mapColor(MapColor.WATER).noCollision().replaceable()
            .liquid().strength(100.0F).pushReaction(PushReaction.DESTROY));
    public static final Block LAVA = register("lava", Block::new, p().mapColor(MapColor.FIRE).noCollision().replaceable()
            .liquid().strength(100.0F).lightLevel(s -> 15).pushReaction(PushReaction.DESTROY));
    public static final Block GLASS = register("glass", Block::new, p().strength(0.3F).sound(SoundType.GLASS).noOcclusion());
    public static final Block BRICKS = register("bricks", Block::new, p().mapColor(MapColor.COLOR_RED).strength(2.0F, 6.0F)
            .requiresCorrectToolForDrops());
    /**
     * A plain block here, while Minecraft's brick wall is a wall block whose post and sides
     * connect to neighbours.
     */
    public static final Block BRICK_WALL = register("brick_wall", Block::new, p().mapColor(MapColor.COLOR_RED).strength(2.0F, 6.0F)
            .requiresCorrectToolForDrops().noOcclusion());
    public static final Block CHEST = register("chest", ChestBlock::new, p().mapColor(MapColor.WOOD).strength(2.5F)
            .sound(SoundType.WOOD).noOcclusion());
    public static final Block TRAPPED_CHEST = register("trapped_chest", ChestBlock::new, p().mapColor(MapColor.WOOD).strength(2.5F)
            .sound(SoundType.WOOD).noOcclusion());
    public static final Block ENDER_CHEST = register("ender_chest", EnderChestBlock::new, p().mapColor(MapColor.STONE)
            .strength(22.5F, 600.0F).requiresCorrectToolForDrops().noOcclusion());
    public static final Block REDSTONE_BLOCK = register("redstone_block", PoweredBlock::new, p().mapColor(MapColor.FIRE)
            .strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block CAULDRON = register("cauldron", CauldronBlock::new, p().mapColor(MapColor.STONE).strength(2.0F)
            .requiresCorrectToolForDrops().noOcclusion());
    public static final Block OAK_LOG = log("oak_log");
    public static final Block SPRUCE_LOG = log("spruce_log");
    public static final Block BIRCH_LOG = log("birch_log");
    public static final Block JUNGLE_LOG = log("jungle_log");
    public static final Block ACACIA_LOG = log("acacia_log");
    public static final Block DARK_OAK_LOG = log("dark_oak_log");
    public static final Block MANGROVE_LOG = log("mangrove_log");
    public static final Block CHERRY_LOG = log("cherry_log");

    private Blocks() {
    }

    private static Block log(String id) {
        // Every log shares MapColor.WOOD here, whereas Minecraft gives each species its own end
        // and bark colours.
        return register(id, RotatedPillarBlock::new, p().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD));
    }

    private static BlockBehaviour.Properties p() {
        return BlockBehaviour.Properties.of();
    }

    private static Block register(String id, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties props) {
        Identifier name = Identifier.withDefaultNamespace(id);
        return Registry.register(BuiltInRegistries.BLOCK, name, factory.apply(props));
    }
}
