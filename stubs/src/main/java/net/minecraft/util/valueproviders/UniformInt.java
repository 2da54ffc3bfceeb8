// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

/** A uniformly random int in [min, max]. */
public class UniformInt extends IntProvider {
    private final int min;
    private final int max;

    private UniformInt(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static UniformInt of(int min, int max) {
        if (min > max) throw new IllegalArgumentException("Max must be at least min, min_inclusive: " + min + ", max_inclusive: " + max);
        return new UniformInt(min, max);
    }

    @Override
    public int sample(RandomSource random) { return random.nextIntBetweenInclusive(min, max); }
}
