/*
 * Plays a looping sound per rasenshuriken audio phase. The flight sound plays for phase 0, and the
 * final sound plays for any other phase. The static tick records each entity's last phase and
 * starts a new instance when it changes. Each instance stops itself once the phase moves on, so
 * successive sounds hand over without overlap.
 */
package com.selsania.fantasydna.client;

import com.selsania.fantasydna.entity.RasenshurikenEntity;
import com.selsania.fantasydna.registry.ModSounds;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** Plays one sound per rasenshuriken audio phase, on its own position. */
public final class RasenshurikenSound extends AbstractTickableSoundInstance {
    /**
     * Weak keys let entries go once an entity is no longer referenced elsewhere.
     */
    private static final Map<RasenshurikenEntity, Integer> PHASES = new WeakHashMap<>();
    private final RasenshurikenEntity entity;
    private final int phase;

    private RasenshurikenSound(RasenshurikenEntity entity, int phase) {
        super(phase == 0 ? ModSounds.RASENSHURIKEN_FLIGHT.get()
                : ModSounds.RASENSHURIKEN_FINAL.get(), SoundSource.PLAYERS, RandomSource.create());
        this.entity = entity;
        this.phase = phase;
        looping = true; delay = 0; volume = 0.85F; pitch = 1F;
        x = entity.getX(); y = entity.getY(); z = entity.getZ();
    }

    /** Start a new looped sound whenever the entity's audio phase changes. */
    public static void tick(RasenshurikenEntity entity) {
        int phase = entity.audioPhase();
        // Unseen entities read as -1, so the first call plays any phase other than -1.
        if (PHASES.getOrDefault(entity, -1) != phase) {
            PHASES.put(entity, phase);
            Minecraft.getInstance().getSoundManager().play(new RasenshurikenSound(entity, phase));
        }
    }

    @Override
    public void tick() {
        // Stopping on a phase change leaves only the newest phase's sound running.
        if (entity.isRemoved() || entity.audioPhase() != phase || Minecraft.getInstance().level != entity.level()) {
            stop();
        } else {
            x = entity.getX(); y = entity.getY(); z = entity.getZ();
        }
    }
}
