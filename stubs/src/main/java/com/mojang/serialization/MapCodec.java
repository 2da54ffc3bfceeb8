// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

/** Reads a value from the fields of a JSON-like object (see {@link Codec}). */
public abstract class MapCodec<A> {
    public abstract A decode(java.util.Map<String, Object> input);

    /** This field as a part of a record codec; the getter is for writing, which the stand-in never does. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this::decode);
    }
}
