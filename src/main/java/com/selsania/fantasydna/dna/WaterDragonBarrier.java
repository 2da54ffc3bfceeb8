package com.selsania.fantasydna.dna;

import com.selsania.fantasydna.entity.JutsuVfxEntity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Line-of-sight blocker: a live {@code WATER_DRAGON_STREAM} VFX entity acts as
 * a wall of water. A straight line that crosses the stream is blocked.
 * <p>
 * The check is a ray clip against the stream's inflated bounding box.
 */
public final class WaterDragonBarrier {

    private WaterDragonBarrier() { }

    /** True if a live water-dragon wall blocks the straight {@code from → to} segment. */
    public static boolean blocks(Level level, Vec3 from, Vec3 to) {
        // Coarse search box: a dragon is found only if its box comes within 4 blocks of the box
        // spanned by the two points.
        AABB scan = new AABB(from, to).inflate(4.0);
        for (JutsuVfxEntity dragon : level.getEntitiesOfClass(JutsuVfxEntity.class, scan,
                e -> e.isAlive() && e.kind() == JutsuVfxEntity.Kind.WATER_DRAGON_STREAM)) {
            // block anything whose line touches the volume, inflated by the
            // stream's radius plus a small margin
            AABB volume = dragon.getBoundingBox().inflate(dragon.radius() + 1.0F);
            // Either endpoint inside the volume counts as blocked, as does the segment crossing
            // it. A radius of 2 widens the dragon's box by 3 on every side.
            if (volume.contains(from) || volume.contains(to)
                    || volume.clip(from, to).isPresent()) {
                return true;
            }
        }
        return false;
    }
}
