// Stand-in for net.minecraft.network.syncher.EntityDataSerializers (outside code not served here): only what the mod calls.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
