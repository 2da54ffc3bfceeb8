// Stand-in for the host (DataFixerUpper): a plain replacement that lets the mod compile and run; not the host's code.
package com.mojang.datafixers.kinds;

/** A value of type A wrapped in the container kind F (e.g. a record codec builder). */
public interface App<F, A> {
}
