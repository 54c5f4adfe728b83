// Stand-in for com.mojang.serialization.codecs.RecordCodecBuilder (outside code not served here): only what the mod calls.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder<O, F> {
}
