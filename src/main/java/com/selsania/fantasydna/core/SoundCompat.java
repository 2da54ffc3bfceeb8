package com.selsania.fantasydna.core;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

/**
 * Turns either a registered sound holder or a plain {@link SoundEvent} into a
 * {@link SoundEvent}.
 */
public final class SoundCompat {
    private SoundCompat() {
    }

    /** Unwrap a registered sound. */
    public static SoundEvent ev(Holder<SoundEvent> holder) {
        // Shares its name with the SoundEvent overload, so callers write ev(x) whichever form they
        // hold.
        return holder.value();
    }

    /** Pass an already-concrete sound through unchanged. */
    public static SoundEvent ev(SoundEvent sound) {
        return sound;
    }
}
