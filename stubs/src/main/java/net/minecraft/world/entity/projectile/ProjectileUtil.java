// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** Ray tests for projectiles and aiming: real AABB clips against the level's entities and blocks. */
public final class ProjectileUtil {
    private ProjectileUtil() { }

    /** What the entity would hit moving by its motion this tick: the nearer of a block and an entity. */
    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 motion = projectile.getDeltaMovement();
        Level level = projectile.level();
        Vec3 from = projectile.position();
        Vec3 to = from.add(motion);
        HitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
        EntityHitResult entityHit = getEntityHitResult(level, projectile, from, to,
                projectile.getBoundingBox().expandTowards(motion).inflate(1.0), filter);
        return entityHit != null ? entityHit : hit;
    }

    /** The entity (matching the filter, inside the box) whose grown box the segment from start to end meets first. */
    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 start, Vec3 end, AABB box,
                                                     Predicate<Entity> filter) {
        return getEntityHitResult(level, projectile, start, end, box, filter, 0.3F);
    }

    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 start, Vec3 end, AABB box,
                                                     Predicate<Entity> filter, float margin) {
        double best = Double.MAX_VALUE;
        Entity found = null;
        Vec3 foundAt = null;
        for (Entity entity : level.getEntities(projectile, box, filter)) {
            AABB bb = entity.getBoundingBox().inflate(margin);
            Optional<Vec3> clip = bb.contains(start) ? Optional.of(start) : bb.clip(start, end);
            if (clip.isPresent()) {
                double distance = start.distanceToSqr(clip.get());
                if (distance < best) {
                    best = distance;
                    found = entity;
                    foundAt = clip.get();
                }
            }
        }
        return found == null ? null : new EntityHitResult(found, foundAt);
    }
}
