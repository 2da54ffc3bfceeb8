// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.core.particles;

/** A particle to show: its type and any parameters. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
