// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/** Keeps the sounds playing (nothing is heard); tickable sounds tick until they stop, others end at once. */
public class SoundManager {
    private final List<TickableSoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (sound instanceof TickableSoundInstance tickable) {
            playing.add(tickable);
        }
    }

    public void tick() {
        for (TickableSoundInstance sound : List.copyOf(playing)) {
            sound.tick();
            if (sound.isStopped()) {
                playing.remove(sound);
            }
        }
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }
}
