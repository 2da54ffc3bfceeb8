// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.function.Function;

/** Reads part F of a record O from an object's fields; {@link #mapCodec} turns a whole builder into a codec. */
public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final Function<Map<String, Object>, F> decoder;

    public RecordCodecBuilder(Function<Map<String, Object>, F> decoder) { this.decoder = decoder; }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> record = unbox(builder.apply(new Instance<>()));
        return new MapCodec<>() {
            @Override
            public O decode(Map<String, Object> input) { return record.decoder.apply(input); }
        };
    }

    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) { return (RecordCodecBuilder<O, F>) box; }

    /** The kind marker of record codec builders for O. */
    public static final class Mu<O> {
        private Mu() {}
    }

    /** Combines field builders into a record builder. */
    public static final class Instance<O> implements Applicative<Mu<O>> {
        public <T1> Products.P1<Mu<O>, T1> group(App<Mu<O>, T1> t1) { return new Products.P1<>(t1); }

        @Override
        public <A, R> App<Mu<O>, R> map(Function<? super A, ? extends R> fn, App<Mu<O>, A> value) {
            RecordCodecBuilder<O, A> field = unbox(value);
            return new RecordCodecBuilder<O, R>(input -> fn.apply(field.decoder.apply(input)));
        }
    }
}
