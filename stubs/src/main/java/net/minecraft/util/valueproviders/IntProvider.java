// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

/** Gives an int, e.g. the experience an ore drops. */
public abstract class IntProvider {
    public abstract int sample(RandomSource random);
}
