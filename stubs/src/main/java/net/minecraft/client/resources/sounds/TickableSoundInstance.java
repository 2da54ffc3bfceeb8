// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.resources.sounds;

/** A sound that updates itself each client tick until it stops. */
public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
