/*
 * A thrown spear that pins itself in place as a synced "stuck" marker. This happens on a block
 * hit, an entity hit, a call to plant, or after more than 120 ticks of flight, and it records the
 * game time of sticking. While stuck, it is held at that point on every server tick and removed
 * after more than 600 stuck ticks. novaPulse hurts and pushes nearby living entities around a
 * stuck spear. detonate either makes a block-breaking explosion or, with the griefing game rule
 * off, deals distance-based damage, and then removes the spear. The owner's UUID is also kept in a
 * field of this class so isOwnedBy can check it.
 */
package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.core.SoundCompat;
import com.selsania.fantasydna.registry.ModGameRules;
import com.selsania.fantasydna.registry.ModItems;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ThrownDraupnirEntity extends ThrowableItemProjectile {
    private static final EntityDataAccessor<Boolean> STUCK =
            SynchedEntityData.defineId(ThrownDraupnirEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * 600 ticks in all; at 20 ticks per second that is 30 seconds.
     */
    private static final int MAX_STUCK_TICKS = 20 * 30;

    /**
     * Saved separately from the base projectile's owner and read only by isOwnedBy.
     */
    private UUID ownerUuid;
    private double stuckX;
    private double stuckY;
    private double stuckZ;
    private int stuckTicks;
    /**
     * Long.MAX_VALUE means the spear has not stuck yet; stickAt replaces it with the current game
     * time.
     */
    private long stuckSince = Long.MAX_VALUE;

    public ThrownDraupnirEntity(EntityType<? extends ThrownDraupnirEntity> type, Level level) {
        super(type, level);
    }

    public ThrownDraupnirEntity(EntityType<? extends ThrownDraupnirEntity> type, Level level,
                                LivingEntity owner, ItemStack stack) {
        super(type, owner, level);
        this.setItem(stack);
        this.ownerUuid = owner.getUUID();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(STUCK, false);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.DRAUPNIR_SPEAR.get();
    }

    public boolean isStuck() {
        return this.entityData.get(STUCK);
    }

    public boolean isOwnedBy(Entity entity) {
        // Returns false for a null entity, and also while ownerUuid is unset, because equals(null)
        // is false.
        return entity != null && entity.getUUID().equals(ownerUuid);
    }

    public long stuckSince() {
        return stuckSince;
    }

    @Override
    public void tick() {
        super.tick();

        if (this.level().isClientSide) {
            return;
        }

        // The spear is pinned back to its stored point and its motion zeroed on every tick,
        // undoing anything the base tick moved.
        if (isStuck()) {
            this.setNoGravity(true);
            this.setPos(stuckX, stuckY, stuckZ);
            this.setDeltaMovement(Vec3.ZERO);
            // The pre-increment means removal happens on the 601st stuck tick.
            if (++stuckTicks > MAX_STUCK_TICKS) {
                this.discard();
            }
            return;
        }

        // Traces a ray from last tick's position to this one, so a block the spear flew into this
        // tick is caught at the exact entry point. Fluids are ignored.
        Vec3 from = new Vec3(xo, yo, zo);
        BlockHitResult hit = this.level().clip(new ClipContext(
                from, this.position(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() == HitResult.Type.BLOCK) {
            // When nothing was hit, a flight longer than 120 ticks makes the spear stick in
            // mid-air where it is.
            stickAt(hit.getLocation());
        } else if (tickCount > 120) {
            // flew too long without hitting anything: stop where it is
            stickAt(this.position());
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        // Once stuck, the spear ignores any further entity contact.
        if (this.level().isClientSide || isStuck()) {
            return;
        }
        Entity target = result.getEntity();
        // Non-owner living targets take 5 damage, but even hitting the owner makes the spear
        // stick.
        if (target != this.getOwner() && target instanceof LivingEntity living) {
            living.hurt(damageSources().thrown(this, this.getOwner()), 5.0F);
        }
        // The spear sticks at the point of impact in the world; it does not follow the entity.
        stickAt(result.getLocation());
    }

    @Override
    protected void onHit(HitResult result) {
        if (isStuck()) {
            return;
        }
        // When not stuck, base hit handling runs first; on the server, a block hit then pins the
        // spear at the hit location.
        super.onHit(result);
        if (!this.level().isClientSide && result.getType() == HitResult.Type.BLOCK) {
            stickAt(result.getLocation());
        }
    }

    private void stickAt(Vec3 pos) {
        // Sets the synced flag so clients see the stuck state. Every call overwrites the stored
        // point and stuckSince and plays the hit sound.
        this.entityData.set(STUCK, true);
        stuckX = pos.x;
        stuckY = pos.y;
        stuckZ = pos.z;
        stuckSince = this.level().getGameTime();
        this.setNoGravity(true);
        this.setPos(stuckX, stuckY, stuckZ);
        this.setDeltaMovement(Vec3.ZERO);
        this.level().playSound(null, this.blockPosition(), SoundEvents.TRIDENT_HIT_GROUND,
                SoundSource.PLAYERS, 0.8F, 1.3F);
    }

    public void plant(Vec3 pos, float facingYRot) {
        // Sets the yaw before pinning, so a planted spear faces the given direction.
        this.setYRot(facingYRot);
        stickAt(pos);
    }

    public void novaPulse(ServerLevel server) {
        if (!isStuck()) {
            return;
        }
        Entity owner = this.getOwner();
        // Reaches 2.5 blocks beyond the spear's hitbox and leaves out the owner; when there is no
        // owner, every living entity nearby is hit.
        for (LivingEntity living : server.getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(2.5), e -> e != owner && e.isAlive())) {
            living.hurt(damageSources().thrown(this, owner), 6.0F);
            Vec3 push = living.position().subtract(this.position()).normalize().scale(0.6D);
            // Deals 6 damage, then pushes 0.6 sideways away from the spear and 0.25 upward.
            living.push(push.x, 0.25D, push.z);
        }
        server.sendParticles(ParticleTypes.HAPPY_VILLAGER, this.getX(), this.getY() + 0.3D, this.getZ(),
                18, 0.9D, 0.7D, 0.9D, 0.08D);
        server.playSound(null, this.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 0.8F, 0.7F);
    }

    public void detonate(ServerLevel server) {
        double x = this.getX();
        double y = this.getY();
        double z = this.getZ();
        Entity owner = this.getOwner();

        if (server.getGameRules().getBoolean(ModGameRules.DNA_GRIEFING)) {
            // With the griefing rule on, a power 2.5 explosion credited to the owner breaks
            // blocks.
            server.explode(owner, x, y, z, 2.5F, Level.ExplosionInteraction.BLOCK);
        } else {
            for (LivingEntity living : server.getEntitiesOfClass(LivingEntity.class,
                    new AABB(x, y, z, x, y, z).inflate(3.0D), e -> e != owner && e.isAlive())) {
                double dist = Math.sqrt(living.distanceToSqr(x, y, z));
                // Damage is 10 × (1 − min(1, d/3)) + 2: 12 at the centre, 7 at 1.5 blocks and 2
                // from 3 blocks out.
                float dmg = (float) (10.0D * (1.0D - Math.min(1.0D, dist / 3.0D))) + 2.0F;
                living.hurt(damageSources().explosion(this, owner), dmg);
                Vec3 push = living.position().subtract(x, y, z).normalize().scale(0.9D);
                living.push(push.x, 0.35D, push.z);
            }
        }
        server.sendParticles(ParticleTypes.HAPPY_VILLAGER, x, y + 0.3D, z,
                40, 1.2D, 1.0D, 1.2D, 0.1D);
        server.sendParticles(ParticleTypes.CRIT, x, y + 0.3D, z,
                30, 0.8D, 0.8D, 0.8D, 0.2D);
        server.sendParticles(ParticleTypes.EXPLOSION, x, y + 0.3D, z, 4, 0.4D, 0.4D, 0.4D, 0.0D);
        server.playSound(null, this.blockPosition(), SoundCompat
                        .ev(SoundEvents.GENERIC_EXPLODE), SoundSource.PLAYERS,
                1.0F, 1.4F);
        // The spear is removed after either branch.
        this.discard();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("stuck", isStuck());
        // Saving stuckTicks lets the 600-tick lifetime carry on across reloads, instead of
        // starting again.
        tag.putInt("stuckTicks", stuckTicks);
        tag.putLong("stuckSince", stuckSince);
        tag.putDouble("stuckX", stuckX);
        tag.putDouble("stuckY", stuckY);
        tag.putDouble("stuckZ", stuckZ);
        if (ownerUuid != null) {
            tag.putUUID("ownerUuid", ownerUuid);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.entityData.set(STUCK, tag.getBoolean("stuck"));
        stuckTicks = tag.getInt("stuckTicks");
        // Older saves without these keys fall back to "never stuck" and to the position the base
        // class just loaded.
        stuckSince = tag.contains("stuckSince") ? tag.getLong("stuckSince") : Long.MAX_VALUE;
        stuckX = tag.contains("stuckX") ? tag.getDouble("stuckX") : this.getX();
        stuckY = tag.contains("stuckY") ? tag.getDouble("stuckY") : this.getY();
        stuckZ = tag.contains("stuckZ") ? tag.getDouble("stuckZ") : this.getZ();
        // A stuck spear is pinned and has gravity turned off as soon as it loads, before its first
        // tick.
        if (isStuck()) {
            this.setNoGravity(true);
            this.setPos(stuckX, stuckY, stuckZ);
        }
        if (tag.hasUUID("ownerUuid")) {
            ownerUuid = tag.getUUID("ownerUuid");
        }
    }
}
