// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package com.mojang.serialization;

import java.util.Map;

/**
 * Reads a value from a JSON-like tree (Map for objects, List for arrays, String, Number, Boolean).
 * Decoding only: the stand-in never writes data back out.
 */
@FunctionalInterface
public interface Codec<A> {
    A decode(Object input);

    /** A codec for the field of that name in an object. */
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>() {
            @Override
            public A decode(Map<String, Object> input) {
                if (!input.containsKey(name)) throw new IllegalArgumentException("No key " + name + " in " + input);
                return Codec.this.decode(input.get(name));
            }
        };
    }
}
