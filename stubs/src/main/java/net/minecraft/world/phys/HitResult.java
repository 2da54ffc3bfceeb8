// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.phys;

/** Where a ray or a projectile hit something. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) { this.location = location; }

    public Vec3 getLocation() { return location; }

    public abstract Type getType();

    /** What was hit. */
    public enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
