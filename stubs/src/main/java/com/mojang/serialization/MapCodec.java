// Stand-in for com.mojang.serialization.MapCodec (outside code not served here): only what the mod calls.
package com.mojang.serialization;

public abstract class MapCodec<A> {
}
