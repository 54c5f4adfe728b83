// Stand-in for net.neoforged.neoforge.event.entity.living.LivingDropsEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingDropsEvent {
}
