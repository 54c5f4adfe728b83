// Stand-in for net.neoforged.fml.common.EventBusSubscriber (outside code not served here): only what the mod calls.
package net.neoforged.fml.common;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface EventBusSubscriber {
}
