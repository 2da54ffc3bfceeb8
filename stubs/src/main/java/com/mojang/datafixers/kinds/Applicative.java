// Stand-in for the host (DataFixerUpper): a plain replacement that lets the mod compile and run; not the host's code.
package com.mojang.datafixers.kinds;

import java.util.function.Function;

/** A container kind F whose contents can be mapped. */
public interface Applicative<F> {
    <A, R> App<F, R> map(Function<? super A, ? extends R> fn, App<F, A> value);
}
