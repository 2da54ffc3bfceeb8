/*
 * Positional sound that follows a held jutsu entity. The static tick must run every client tick,
 * because it acts only on exact tickCount values. At tick 1 it starts a one-shot cast sample. At
 * JutsuSoundDurations.ticks(kind) it starts the looping charge sound. Both instances stop once the
 * entity is removed, its strike begins, or the client level changes.
 */
package com.selsania.fantasydna.client;

import com.selsania.fantasydna.entity.RasenganEffectEntity;
import com.selsania.fantasydna.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** The held jutsu sounds: a cast sample, then one looped charge sound. */
public final class HeldJutsuSound extends AbstractTickableSoundInstance {
    private final RasenganEffectEntity effect;

    private HeldJutsuSound(RasenganEffectEntity effect, SoundEvent sound, boolean loop) {
        super(sound, SoundSource.PLAYERS, RandomSource.create());
        this.effect = effect;
        // With zero delay the sound starts at once, so the loop begins just as the cast sample
        // ends.
        looping = loop; delay = 0; volume = 0.80F; pitch = 1F;
        x = effect.getX(); y = effect.getY(); z = effect.getZ();
    }

    public static void tick(RasenganEffectEntity e) {
        // No new sound starts once the strike has begun.
        if (e.strikeTicks() > 0) return;
        int kind = e.kind();
        if (e.tickCount == 1) { // played client-locally
            Minecraft.getInstance().getSoundManager().play(new HeldJutsuSound(e,
                    kind == 2 ? ModSounds.CHIDORI_CAST.get()
                            : kind == 3 ? ModSounds.RASENSHURIKEN_CAST.get()
                            : ModSounds.RASENGAN_CAST.get(), false));
        }
        // The loop starts once the cast sample has played out.
        int intro = JutsuSoundDurations.ticks(kind);
        // The check uses equality, so a skipped tick never starts the loop. For kind 2, the loop
        // starts at tick 128.
        if (e.tickCount == intro) {
            Minecraft.getInstance().getSoundManager().play(new HeldJutsuSound(e,
                    kind == 2 ? ModSounds.CHIDORI_LOOP.get()
                            : kind == 3 ? ModSounds.RASENSHURIKEN_LOOP.get()
                            : ModSounds.RASENGAN_LOOP.get(), true));
        }
    }

    @Override
    public void tick() {
        // One stop rule covers both the cast and loop instances. Otherwise the sound follows the
        // entity's position.
        if (effect.isRemoved() || effect.strikeTicks() > 0 || Minecraft.getInstance().level != effect.level()) {
            stop();
        } else {
            x = effect.getX(); y = effect.getY(); z = effect.getZ();
        }
    }
}
