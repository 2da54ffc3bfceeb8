// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

/**
 * A powered projectile (fireballs): no gravity; each tick it checks for a hit, moves by its motion
 * and speeds up along it by 0.1, with 5% drag.
 */
public abstract class AbstractHurtingProjectile extends Projectile {
    protected double accelerationPower = 0.1;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, double x, double y, double z,
                                        Vec3 movement, Level level) {
        this(type, level);
        moveTo(x, y, z, getYRot(), getXRot());
        setDeltaMovement(movement.normalize().scale(accelerationPower));
    }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, LivingEntity owner,
                                        Vec3 movement, Level level) {
        this(type, owner.getX(), owner.getY(), owner.getZ(), movement, level);
        setOwner(owner);
        setYRot(owner.getYRot());
        setXRot(owner.getXRot());
    }

    @Override
    public void tick() {
        super.tick();
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS && !MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit))) {
            onHit(hit);
        }
        if (isRemoved()) return;
        Vec3 motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        setDeltaMovement(motion.add(motion.normalize().scale(accelerationPower)).scale(0.95));
        updateRotation();
    }
}
