// Stand-in for net.neoforged.fml.common.EventBusSubscriber (outside code not served here): only what the mod calls.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

/**
 * The launcher registers the static @SubscribeEvent methods of such a class: mod-bus events (IModBusEvent)
 * on the mod's bus, the others on NeoForge.EVENT_BUS, and only on the listed dists.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    String modid() default "";

    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};
}
