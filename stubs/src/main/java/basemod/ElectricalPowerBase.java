// Stand-in for the companion mod electrical_power_base (not served here): registers, as plain blocks and items,
// the ids that the mod looks up under that namespace. Its tags ship in stubs/src/main/resources/data.
package basemod;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class ElectricalPowerBase {
    public static final String MOD_ID = "electrical_power_base";
    private static final String[] ITEMS = {"silicon", "silicon_bar", "silicon_plate", "purified_quartz_plate",
            "raw_clay_plate", "clay_plate", "diamond_iron_gear", "iron_gear", "lithium_dust", "lithium_ingot",
            "graphite_dust", "graphite_ingot", "sulfur_dust", "quartz_dust", "nickel_ingot"};
    private static boolean registered;

    private ElectricalPowerBase() {
    }

    /** Called by the launcher when the block and item registries fill, before the mods' own entries. */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        block("rubber_log", RotatedPillarBlock::new);
        block("rubber_log_drip", RotatedPillarBlock::new);
        block("rubber_leaves", LeavesBlock::new);
        block("rubber_sapling", Block::new);
        block("spodumene_ore", Block::new);
        block("deepslate_spodumene_ore", Block::new);
        for (String path : ITEMS) {
            Registry.register(BuiltInRegistries.ITEM, id(path), new Item(new Item.Properties().setId(itemKey(path))));
        }
    }

    private static void block(String path, Function<BlockBehaviour.Properties, Block> factory) {
        Block block = Registry.register(BuiltInRegistries.BLOCK, id(path), factory.apply(BlockBehaviour.Properties.of()));
        Registry.register(BuiltInRegistries.ITEM, id(path),
                new BlockItem(block, new Item.Properties().setId(itemKey(path)).useBlockDescriptionPrefix()));
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    private static ResourceKey<Item> itemKey(String path) {
        return ResourceKey.create(Registries.ITEM, id(path));
    }
}
