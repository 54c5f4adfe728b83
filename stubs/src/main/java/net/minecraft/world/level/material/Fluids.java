// Stand-in for net.minecraft.world.level.material.Fluids (outside code not served here): only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * Unlike the game, this stub has no FLOWING_WATER or FLOWING_LAVA, only empty, water and lava.
 */
public final class Fluids {
    public static final Fluid EMPTY = register("empty", "air");
    public static final Fluid WATER = register("water", "water_bucket");
    public static final Fluid LAVA = register("lava", "lava_bucket");

    private Fluids() {
    }

    private static Fluid register(String id, String bucketId) {
        Fluid fluid = new Fluid() {
            @Override
            public Item getBucket() {
                return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(bucketId));
            }

            @Override
            public String toString() {
                return "minecraft:" + id;
            }
        };
        return Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace(id), fluid);
    }
}
