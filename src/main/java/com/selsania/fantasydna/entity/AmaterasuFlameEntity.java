/*
 * A stationary, physics-free flame burns living things near it for a fixed lifetime. On the
 * client, each tick only spawns ink and smoke particles and then stops. On the server, it collects
 * every living, alive entity in a padded box around itself. It passes each one, with the resolved
 * caster, to DnaGameplayEvents.igniteAmaterasu, and removes itself once its tick counter passes
 * the limit. The caster is kept as a UUID and is turned into an entity only on the server.
 */
package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.event.DnaGameplayEvents;
import com.selsania.fantasydna.registry.ModEntities;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class AmaterasuFlameEntity extends Entity {
    /**
     * Ticks lived, counted separately on the client and the server. Neither the save data nor the
     * synched data carries it, so a rebuilt flame starts again from zero.
     */
    private int life;
    private UUID owner;
    /**
     * 6000 ticks, which is five minutes at 20 ticks per second. The flame is discarded on the
     * first tick where life goes past this, which is tick 6001.
     */
    private static final int MAX_LIFE = 20 * 300;

    public AmaterasuFlameEntity(EntityType<? extends AmaterasuFlameEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public AmaterasuFlameEntity(Level level, Vec3 pos) {
        this(ModEntities.AMATERASU_FLAME.get(), level);
        this.setPos(pos.x, pos.y, pos.z);
    }

    public void setOwner(LivingEntity caster) {
        this.owner = caster == null ? null : caster.getUUID();
    }

    /**
     * Returns null on the client, when no caster was set, or when the UUID no longer matches a
     * living entity in this level.
     */
    public LivingEntity owner() {
        if (owner == null || !(level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        return serverLevel.getEntity(owner) instanceof LivingEntity sourceEntity ? sourceEntity : null;
    }

    /**
     * Adds the partial tick to the whole-tick counter, so a renderer gets a value that grows
     * smoothly between ticks.
     */
    public float flicker(float partialTick) {
        return this.life + partialTick;
    }

    @Override
    public void tick() {
        super.tick();
        this.life++;
        if (this.level().isClientSide) {
            if (this.tickCount % 2 == 0) {
                this.level().addParticle(ParticleTypes.SQUID_INK, this.getX() + (this.random.nextDouble() - 0.5) * 0.6, this.getY() + this.random.nextDouble() * 1.2, this.getZ() + (this.random.nextDouble() - 0.5) * 0.6, 0.0, 0.02, 0.0);
                this.level().addParticle(ParticleTypes.SMOKE, this.getX(), this.getY() + 0.4, this.getZ(), 0.0, 0.03, 0.0);
            }
            return;
        }
        // The box grows by 1.4 blocks on each horizontal side and 1.6 blocks vertically. The
        // isAlive filter skips entities that are already dying.
        List<LivingEntity> targets = this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(1.4, 1.6, 1.4), LivingEntity::isAlive);
        for (LivingEntity target : targets) {
            // The owner is looked up again for each target, so a caster who has left the level is
            // passed as null.
            DnaGameplayEvents.igniteAmaterasu(target, owner());
        }
        if (this.level() instanceof ServerLevel serverLevel && this.tickCount % 8 == 0) {
            serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, this.getX(), this.getY() + 0.4, this.getZ(), 6, 0.35, 0.4, 0.35, 0.01);
        }
        if (this.life > MAX_LIFE) {
            discard();
        }
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.owner != null) {
            tag.putUUID("Owner", owner);
        }
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return super.getAddEntityPacket(serverEntity);
    }
}
