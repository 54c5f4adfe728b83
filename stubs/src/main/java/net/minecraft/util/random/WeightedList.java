// Stand-in for net.minecraft.util.random.WeightedList (outside code not served here): only what the mod calls.
package net.minecraft.util.random;

public class WeightedList<E> {
}
