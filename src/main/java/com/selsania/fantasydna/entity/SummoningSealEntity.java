/*
 * Places a short-lived, motionless visual seal that puffs cloud and poof particles three times and
 * then removes itself. Its summon level, clamped to 1–5 and synced to clients, sets both the
 * particle count and sealScale. alpha fades the seal in and out over its lifetime for rendering.
 */
package com.selsania.fantasydna.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SummoningSealEntity extends Entity {
    private static final EntityDataAccessor<Integer> SUMMON_LEVEL = SynchedEntityData.defineId(SummoningSealEntity.class, EntityDataSerializers.INT);
    /**
     * Ticks before the seal removes itself.
     */
    private int lifetime = 34;

    public SummoningSealEntity(EntityType<? extends SummoningSealEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SUMMON_LEVEL, 1);
    }

    public void setSummonLevel(int level) {
        // Clamps the level into 1–5, so 0 becomes 1 and 9 becomes 5.
        this.entityData.set(SUMMON_LEVEL, Math.max(1, Math.min(5, level)));
    }

    public int getSummonLevel() { return this.entityData.get(SUMMON_LEVEL); }
    /**
     * Levels 1 to 4 scale linearly from 2.22 to 3.48, and level 5 jumps to 5.8.
     */
    public float sealScale() { return this.getSummonLevel() >= 5 ? 5.8F : 1.8F + this.getSummonLevel() * 0.42F; }

    @Override
    public void tick() {
        super.tick();
        // Velocity is zeroed every tick so the seal never drifts.
        this.setDeltaMovement(0.0D, 0.0D, 0.0D);
        if (!this.level().isClientSide && this.level() instanceof ServerLevel serverLevel) {
            // Particle bursts happen at ticks 1, 6 and 13; level 5 uses 55 clouds instead of 24.
            if (this.tickCount == 1 || this.tickCount == 6 || this.tickCount == 13) {
                double spread = this.sealScale() * 0.24D;
                int count = this.getSummonLevel() >= 5 ? 55 : 24;
                serverLevel.sendParticles(ParticleTypes.CLOUD, this.getX(), this.getY() + 0.35D, this.getZ(), count, spread, 0.45D, spread, 0.055D);
                serverLevel.sendParticles(ParticleTypes.POOF, this.getX(), this.getY() + 0.55D, this.getZ(), count / 2, spread * 0.75D, 0.55D, spread * 0.75D, 0.08D);
            }
            if (this.tickCount >= this.lifetime) this.discard();
        }
    }

    public float alpha(float partialTick) {
        float age = this.tickCount + partialTick;
        // Fades in over the first 5 ticks, holds at 1, then fades out over the last 10; at age 29
        // with lifetime 34 this gives 0.5.
        if (age < 5.0F) return age / 5.0F;
        return Math.max(0.0F, Math.min(1.0F, (this.lifetime - age) / 10.0F));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A missing SummonLevel reads as 0 and is clamped to 1.
        this.setSummonLevel(tag.getInt("SummonLevel"));
        this.lifetime = tag.contains("Lifetime") ? tag.getInt("Lifetime") : 34;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("SummonLevel", this.getSummonLevel());
        tag.putInt("Lifetime", this.lifetime);
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return super.getAddEntityPacket(serverEntity);
    }
}
