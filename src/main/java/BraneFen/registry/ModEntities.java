/*
 * Registers the mod's only entity type, a small rotor entity, through a deferred register under
 * the "electrical_power" namespace. ENTITY_TYPES must be attached to the mod event bus elsewhere,
 * and WIND_TURBINE_ROTOR resolves only after that registration has run.
 */
package BraneFen.registry;

import BraneFen.world.entity.WindTurbineRotorEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "electrical_power");

    /**
     * The id-taking overload hands the registry name to the builder so the built type carries its
     * own key. noSave keeps rotors out of saved chunk data and noSummon blocks summoning them by
     * command.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WindTurbineRotorEntity>> WIND_TURBINE_ROTOR =
            ENTITY_TYPES.register("wind_turbine_rotor", id -> EntityType.Builder.of(
                            WindTurbineRotorEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .eyeHeight(0.25F)
                    .clientTrackingRange(16)
                    .updateInterval(3)
                    .noSummon()
                    .noSave()
                    .fireImmune()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, id)));

    private ModEntities() {
    }
}
