// Stand-in for net.minecraft.network.syncher.EntityDataAccessor (outside code not served here): only what the mod calls.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
