/*
 * A thrown blade that flies without gravity and turns back to its thrower once it is 6 blocks from
 * the throw point, has flown for more than 30 ticks, or hits a block. On the way back it ignores
 * collisions and heads for the owner's mid-body at 1.4 blocks per tick. It is removed within 1.5
 * blocks of the owner, when the owner is gone or dead, or after 60 return ticks. Living entities
 * it hits on the way out take 9 damage and burn for five seconds. The steering, damage and return
 * logic run on the server.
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

public class ThrownChaosBladeEntity extends ThrowableItemProjectile {
    private static final double MAX_RANGE = 6.0D;

    /**
     * The throw point used for the range check; the level-only constructor leaves it at zero until
     * readAdditionalSaveData restores it.
     */
    private Vec3 origin = Vec3.ZERO;
    private boolean returning;
    /**
     * Counts ticks since the return began, and caps the return at 60.
     */
    private int returnTicks;

    public ThrownChaosBladeEntity(EntityType<? extends ThrownChaosBladeEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    public ThrownChaosBladeEntity(EntityType<? extends ThrownChaosBladeEntity> type, Level level,
                                  LivingEntity owner, ItemStack stack) {
        super(type, owner, level);
        this.setItem(stack);
        this.setNoGravity(true);
        // The range is measured from the thrower's feet at the moment of the throw.
        this.origin = owner.position();
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.BLADE_OF_CHAOS.get();
    }

    public boolean isReturning() {
        return returning;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) {
            return;
        }

        // Gravity is forced off again on every server tick.
        this.setNoGravity(true);

        // MAX_RANGE is squared to compare against the squared distance from the throw origin.
        if (!returning && (origin.distanceToSqr(this.position()) >= MAX_RANGE * MAX_RANGE || tickCount > 30)) {
            beginReturn();
        }

        if (returning) {
            returnTicks++;
            this.noPhysics = true;
            Entity owner = this.getOwner();
            // With a missing or dead owner, or after more than 60 return ticks, the blade
            // disappears without the return sound.
            if (owner == null || !owner.isAlive() || returnTicks > 60) {
                this.discard();
                return;
            }
            // Aims at the middle of the owner's height, not at their feet.
            Vec3 target = owner.position().add(0.0D, owner.getBbHeight() * 0.5D, 0.0D);
            Vec3 toOwner = target.subtract(this.position());
            // 2.25 is 1.5 squared, so the blade is caught once it is within 1.5 blocks of the aim
            // point.
            if (toOwner.lengthSqr() < 2.25D) {
                this.level().playSound(null, owner.blockPosition(), SoundEvents.TRIDENT_RETURN,
                        SoundSource.PLAYERS, 0.7F, 1.3F);
                this.discard();
                return;
            }
            // The velocity is recomputed every tick, so the blade keeps homing in on a moving
            // owner.
            this.setDeltaMovement(toOwner.normalize().scale(1.4D));
        }

        // Leaves a flame trail every other tick.
        if (this.level() instanceof ServerLevel server && tickCount % 2 == 0) {
            server.sendParticles(ParticleTypes.FLAME, this.getX(), this.getY(), this.getZ(),
                    3, 0.15D, 0.15D, 0.15D, 0.01D);
        }
    }

    private void beginReturn() {
        returning = true;
        this.noPhysics = true;
        // Stops the blade dead. When the range check triggers this inside tick, the homing code
        // below sets the return speed in the same tick.
        this.setDeltaMovement(Vec3.ZERO);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (this.level().isClientSide) {
            return;
        }
        Entity target = result.getEntity();
        // The thrower takes no damage from their own blade.
        if (target == this.getOwner()) {
            return;
        }
        if (target instanceof LivingEntity living) {
            living.hurt(damageSources().thrown(this, this.getOwner()), 9.0F);
            living.igniteForSeconds(5.0F);
            if (this.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.FLAME, living.getX(), living.getY() + 1.0D, living.getZ(),
                        16, 0.3D, 0.5D, 0.3D, 0.06D);
            }
        }
    }

    @Override
    protected void onHit(HitResult result) {
        // A returning blade skips all hit handling, so it passes through blocks and deals no
        // damage to entities on the way back.
        if (returning) {
            return;
        }
        super.onHit(result);
        // Only a block hit makes the clank sound and starts the return; hitting an entity does not
        // turn the blade around here.
        if (!this.level().isClientSide && result.getType() == HitResult.Type.BLOCK) {
            this.level().playSound(null, this.blockPosition(), SoundEvents.ANVIL_LAND,
                    SoundSource.PLAYERS, 0.4F, 1.8F);
            beginReturn();
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The flag and throw origin are stored; returnTicks restarts at zero after loading.
        tag.putBoolean("returning", returning);
        tag.putDouble("originX", origin.x);
        tag.putDouble("originY", origin.y);
        tag.putDouble("originZ", origin.z);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing keys read as false and 0, so an older save resumes as an outbound blade with its
        // origin at zero.
        returning = tag.getBoolean("returning");
        origin = new Vec3(tag.getDouble("originX"), tag.getDouble("originY"), tag.getDouble("originZ"));
    }
}
