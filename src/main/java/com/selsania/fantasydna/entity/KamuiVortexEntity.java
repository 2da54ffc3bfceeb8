/*
 * Runs a short-lived visual entity with no physics that the server removes after 36 ticks, and
 * exposes a 0 to 1 progress value and a radius for rendering. The radius lives in two places: the
 * plain field is what gets saved, and the synced data entry is what clients read through radius().
 * Both constructors and the load path write the synced entry so the two copies agree.
 */
package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.registry.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class KamuiVortexEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.defineId(KamuiVortexEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Tick counter that drives both the expiry and progress(); it is saved but not synced, so each
     * side counts on its own.
     */
    private int life;
    private float radius = 1.6F;

    public KamuiVortexEntity(EntityType<? extends KamuiVortexEntity> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    public KamuiVortexEntity(Level level, Vec3 pos, float radius) {
        this(ModEntities.KAMUI_VORTEX.get(), level);
        setPos(pos.x, pos.y, pos.z);
        this.radius = radius;
        entityData.set(DATA_RADIUS, radius);
    }

    @Override
    public void tick() {
        super.tick();
        life++;
        // Only the server removes the entity, and it does so on the tick where life reaches 37.
        if (!level().isClientSide && life > 36) {
            discard();
        }
    }

    public float progress(float partialTick) {
        // For example, life 18 with partialTick 0.5 gives 18.5 / 36, about 0.51; from life 36 on,
        // the value stays clamped at 1.
        return Math.min(1.0F, (life + partialTick) / 36.0F);
    }

    public float radius() {
        return entityData.get(DATA_RADIUS);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_RADIUS, 1.6F);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        life = tag.getInt("life");
        // Older tags without a radius fall back to the same 1.6 default used for the field and the
        // synced entry.
        radius = tag.contains("radius") ? tag.getFloat("radius") : 1.6F;
        // The loaded value is pushed into the synced entry, because radius() reads only that
        // entry.
        entityData.set(DATA_RADIUS, radius);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("life", life);
        tag.putFloat("radius", radius);
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return super.getAddEntityPacket(serverEntity);
    }
}
