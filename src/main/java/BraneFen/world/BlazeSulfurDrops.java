/*
 * Adds a chance-based extra drop to Blaze deaths. The drops listener rolls the Blaze's own random
 * source, looks the dust item up by id in the item registry, and appends a one-item entity at the
 * Blaze's position to the event's drop list.
 */
package BraneFen.world;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/** 30% on Blaze death: one {@code electrical_power_base:sulfur_dust} item. */
public final class BlazeSulfurDrops {

    private static final Identifier SULFUR_DUST_ID =
            Identifier.fromNamespaceAndPath("electrical_power_base", "sulfur_dust");
    private static final float DROP_CHANCE = 0.3f;

    private BlazeSulfurDrops() {}

    public static void onLivingDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Blaze blaze) || !(blaze.level() instanceof ServerLevel level)) {
            return;
        }
        // nextFloat gives a value in [0, 1), so only rolls below 0.3 continue; e.g. 0.25 drops
        // dust and 0.3 does not.
        if (blaze.getRandom().nextFloat() >= DROP_CHANCE) {
            return;
        }
        Optional<Item> dust = BuiltInRegistries.ITEM.getOptional(SULFUR_DUST_ID);
        // If the id is not registered the lookup is empty or yields air, and nothing is added
        // rather than an empty stack.
        if (dust.isEmpty() || dust.get() == Items.AIR) {
            return;
        }
        ItemStack stack = new ItemStack(dust.get());
        event.getDrops().add(new ItemEntity(level, blaze.getX(), blaze.getY(), blaze.getZ(), stack));
    }
}
