// Stand-in for net.minecraft.network.syncher.EntityDataSerializer (outside code not served here): names a value type.
package net.minecraft.network.syncher;

public record EntityDataSerializer<T>(String name) {
}
