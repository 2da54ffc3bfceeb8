// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A ray from one point to another and what it stops at. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() { return from; }

    public Vec3 getTo() { return to; }

    public Block block() { return block; }

    public Fluid fluid() { return fluid; }

    /** Which blocks stop the ray: those with a collision box, or any with an outline. */
    public enum Block {
        COLLIDER, OUTLINE
    }

    /** Which fluids stop the ray. */
    public enum Fluid {
        NONE, ANY
    }
}
