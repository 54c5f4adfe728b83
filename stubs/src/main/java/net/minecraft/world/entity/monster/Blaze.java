// Stand-in for net.minecraft.world.entity.monster.Blaze (outside code not served here): only what the mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A plain living mob of type minecraft:blaze (no AI). */
public class Blaze extends LivingEntity {
    public Blaze(EntityType<? extends Blaze> type, Level level) {
        super(type, level);
    }
}
