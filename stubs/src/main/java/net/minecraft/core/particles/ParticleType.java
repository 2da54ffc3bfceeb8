// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.core.particles;

/** A kind of particle; registered in BuiltInRegistries.PARTICLE_TYPE. */
public class ParticleType<T extends ParticleOptions> {
    protected ParticleType() {
    }
}
