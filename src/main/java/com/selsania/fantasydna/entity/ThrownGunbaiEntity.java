/*
 * Runs a thrown fan that flies out, turns back toward its thrower and disappears when it arrives,
 * with all decisions made on the server. tick drives the flight: the outbound leg switches to
 * returning after 10 blocks from the throw point or 30 ticks, and onHit switches it early when a
 * block is struck. While returning, tick steers the fan at the owner each tick and discards it on
 * arrival, on timeout or when the owner is gone. onHitEntity damages and knocks back living
 * targets other than the owner.
 */
package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.registry.ModItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ThrownGunbaiEntity extends ThrowableItemProjectile {
    /**
     * Squared in the range check against the squared distance from origin, so the outbound leg
     * ends at 10 * 10 = 100 without taking a square root.
     */
    private static final double MAX_RANGE = 10.0;
    /**
     * Throw point the range check measures from; the owner constructor sets it from the owner's
     * position.
     */
    private Vec3 origin = Vec3.ZERO;
    private boolean returning;
    /**
     * Ticks spent on the way back; past 60 the fan is discarded even if it never reached the
     * owner.
     */
    private int returnTicks;

    /**
     * Both constructors turn gravity off so the fan flies straight, and tick reapplies it on every
     * server tick.
     */
    public ThrownGunbaiEntity(EntityType<? extends ThrownGunbaiEntity> type, Level level) { super(type, level); setNoGravity(true); }
    public ThrownGunbaiEntity(EntityType<? extends ThrownGunbaiEntity> type, Level level, LivingEntity owner, ItemStack stack) {
        super(type, owner, level); setItem(stack); setNoGravity(true); origin = owner.position();
    }
    @Override protected Item getDefaultItem() { return ModItems.GUNBAI.get(); }
    public boolean isReturning() { return returning; }

    @Override
    public void tick() {
        super.tick();
        // Everything below runs only on the server.
        if (level().isClientSide) return;
        setNoGravity(true);
        // Either limit starts the return: a fast throw turns on distance once it is 10 blocks out,
        // while a slow one turns at tick 31.
        if (!returning && (origin.distanceToSqr(position()) >= MAX_RANGE * MAX_RANGE || tickCount > 30)) beginReturn();
        if (returning) {
            returnTicks++;
            noPhysics = true;
            Entity owner = getOwner();
            if (owner == null || !owner.isAlive() || returnTicks > 60) { discard(); return; }
            // Aims at the owner's mid-height rather than their feet.
            Vec3 toOwner = owner.position().add(0, owner.getBbHeight() * 0.5, 0).subtract(position());
            // 2.25 is 1.5 squared, so the fan counts as caught within 1.5 blocks of that point;
            // the sound has no excluded player, so the owner hears it too.
            if (toOwner.lengthSqr() < 2.25) {
                level().playSound(null, owner.blockPosition(), SoundEvents.TRIDENT_RETURN, SoundSource.PLAYERS, 0.7f, 1.1f);
                discard(); return;
            }
            // Fixed speed of 1.6 blocks per tick, re-aimed every tick so the fan follows a moving
            // owner.
            setDeltaMovement(toOwner.normalize().scale(1.6));
        }
        // Three crit particles on every other tick mark the trail.
        if (level() instanceof ServerLevel server && tickCount % 2 == 0) {
            server.sendParticles(ParticleTypes.CRIT, getX(), getY(), getZ(), 3, 0.15, 0.15, 0.15, 0.01);
        }
    }

    /**
     * Zeroing the velocity leaves the next tick's steering to set the whole return motion.
     */
    private void beginReturn() { returning = true; noPhysics = true; setDeltaMovement(Vec3.ZERO); }

    @Override protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (level().isClientSide) return;
        Entity target = result.getEntity();
        if (target != getOwner() && target instanceof LivingEntity living) {
            // 11 damage, credited to the fan and its owner.
            living.hurt(damageSources().thrown(this, getOwner()), 11.0f);
            // Knockback points away from the fan at 0.6 horizontally, and a fixed 0.25 is added
            // upward.
            Vec3 push = living.position().subtract(position()).normalize().scale(0.6);
            living.setDeltaMovement(living.getDeltaMovement().add(push.x, 0.25, push.z));
            // Marks the target so its changed velocity is sent to clients.
            living.hurtMarked = true;
            if (level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.SWEEP_ATTACK,
                        living.getX(), living.getY() + 1.0, living.getZ(), 3, 0.2, 0.3, 0.2, 0.0);
            }
        }
    }

    @Override protected void onHit(HitResult result) {
        // Returning before super.onHit means hits are ignored on the way back: no damage dispatch
        // and no stop at blocks.
        if (returning) return;
        super.onHit(result);
        if (!level().isClientSide && result.getType() == HitResult.Type.BLOCK) {
            level().playSound(null, blockPosition(), SoundEvents.SHIELD_BLOCK,
                    SoundSource.PLAYERS, 0.5f, 1.2f);
            beginReturn();
        }
    }

    /**
     * Only the returning flag is saved, so origin and returnTicks start over after a reload.
     */
    @Override public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putBoolean("returning", returning); }
    @Override public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); returning = tag.getBoolean("returning"); }
}
