/*
 * Implements a chakra cube that starts as a moving projectile and, when it strikes a living entity
 * or a block, replaces itself with a stationary prison cube at the same spot. Each server tick
 * checks a box of side size() for living entities other than the owner and its allies. A thrown
 * cube damages the first one found and converts, while a prison slows, weakens and periodically
 * damages everything inside. Size and the prison flag are synced to clients for rendering, and
 * both kinds are discarded once life exceeds maxLife.
 */
package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.event.DnaGameplayEvents;
import com.selsania.fantasydna.registry.ModEntities;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown chakra cube. When it hits a living entity or collides with a block
 * it turns into a prison: a stationary chakra field that slows, weakens and
 * periodically hurts anything inside it until its duration lapses.
 */
public class ChakraCubeEntity extends Entity {
    /**
     * Synced so the client renderer can read size(). On the server it also sets the side length of
     * the damage box.
     */
    private static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.defineId(ChakraCubeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> PRISON =
            SynchedEntityData.defineId(ChakraCubeEntity.class, EntityDataSerializers.BOOLEAN);

    private int life;
    /**
     * Used only when the type constructor is called alone. The position constructor replaces it
     * with 120 for a prison or 40 for a thrown cube.
     */
    private int maxLife = 60;
    private float damage = 8.0F;
    /**
     * When null, no entity is treated as the owner, so everything inside is affected.
     */
    private UUID owner;

    public ChakraCubeEntity(EntityType<? extends ChakraCubeEntity> type, Level level) {
        super(type, level);
        // Physics stays off by default and is switched on only around a thrown cube's move in
        // tick.
        this.noPhysics = true;
    }

    public ChakraCubeEntity(Level level, Vec3 pos, float size, boolean prison) {
        this(ModEntities.CHAKRA_CUBE.get(), level);
        this.setPos(pos.x, pos.y, pos.z);
        this.entityData.set(SIZE, size);
        this.entityData.set(PRISON, prison);
        this.maxLife = prison ? 120 : 40;
    }

    /**
     * Returns this so it can be chained after construction, as spawnPrison does.
     */
    public ChakraCubeEntity config(UUID owner, float damage, Vec3 velocity) {
        this.owner = owner;
        this.damage = damage;
        this.setDeltaMovement(velocity);
        return this;
    }

    public float size() {
        return this.entityData.get(SIZE);
    }

    public boolean isPrison() {
        return this.entityData.get(PRISON);
    }

    /** Spin angle for the renderer. */
    public float spin(float partialTick) {
        // Four degrees per tick, interpolated: life 10 at partial tick 0.5 gives 42.
        return (this.life + partialTick) * 4.0F;
    }

    @Override
    public void tick() {
        super.tick();
        // Incremented before the maxLife check at the end, so a thrown cube with maxLife 40 is
        // discarded on the tick life reaches 41.
        this.life++;
        if (!isPrison()) {
            // Only a thrown cube moves; a prison stays where it was made.
            // Physics is on only for this move so block collisions set the collision flags.
            this.noPhysics = false;
            this.move(net.minecraft.world.entity.MoverType.SELF, this.getDeltaMovement());
            this.noPhysics = true;
        }

        if (level().isClientSide) {
            if (this.tickCount % 2 == 0) {
                level().addParticle(ParticleTypes.CRIMSON_SPORE, getX(), getY(), getZ(), 0.0, 0.0, 0.0);
            }
            return;
        }

        // With the default size 2.5, half is 1.25, giving a 2.5-block cube centred on the entity.
        final float half = size() * 0.5F;
        AABB box = new AABB(getX() - half, getY() - half, getZ() - half,
                getX() + half, getY() + half, getZ() + half);
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, box,
                e1 -> e1.isAlive() && !isOwner(e1) && !DnaGameplayEvents.isKamuiPhased(e1))) {
            if (isPrison()) {
                // Prison: entangled and singed.
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 6));
                e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 30, 2));
                // Damage every 10 ticks: a 120-tick prison deals roughly 12 hits to an entity that
                // stays inside.
                if (this.tickCount % 10 == 0) {
                    e.hurt(damageSources().magic(), this.damage);
                }
            } else {
                // A thrown cube: hit, then turn into a prison.
                e.hurt(damageSources().magic(), this.damage);
                spawnPrison();
                this.discard();
                return;
            }
        }

        // The collision flags come from the move call earlier in this tick, which is why physics
        // is enabled for it.
        if (!isPrison() && (this.horizontalCollision || this.verticalCollision)) {
            // A thrown cube that hits a wall becomes the prison instead.
            spawnPrison();
            this.discard();
            return;
        }

        if (this.life > this.maxLife) {
            this.discard();
        }
    }

    private void spawnPrison() {
        if (level() instanceof ServerLevel server) {
            // The prison is at least 2.2 wide: a 1.0 cube becomes a 2.2 prison, while a 2.5 cube
            // keeps 2.5. Owner and damage carry over, and velocity is zero.
            ChakraCubeEntity prison = new ChakraCubeEntity(server, position(),
                    Math.max(2.2F, size()), true)
                    .config(this.owner, this.damage, Vec3.ZERO);
            server.addFreshEntity(prison);
            // The particle spread scales with the cube's size.
            server.sendParticles(ParticleTypes.CRIMSON_SPORE, getX(), getY(), getZ(),
                    40, size() * 0.4, size() * 0.4, size() * 0.4, 0.02);
        }
    }

    private boolean isOwner(Entity e) {
        // Matches the owner itself or any entity whose owner UUID, as given by OwnedAllyRelations,
        // is the same.
        return this.owner != null
                && (this.owner.equals(e.getUUID()) || this.owner.equals(OwnedAllyRelations.ownerUuid(e)));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults: a thrown cube 2.5 wide that is not yet a prison.
        builder.define(SIZE, 2.5F);
        builder.define(PRISON, false);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Keys mirror addAdditionalSaveData. The owner is read only if it was written.
        this.life = tag.getInt("life");
        this.maxLife = tag.getInt("maxLife");
        this.damage = tag.getFloat("damage");
        this.entityData.set(SIZE, tag.getFloat("size"));
        this.entityData.set(PRISON, tag.getBoolean("prison"));
        if (tag.hasUUID("owner")) {
            this.owner = tag.getUUID("owner");
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("life", this.life);
        tag.putInt("maxLife", this.maxLife);
        tag.putFloat("damage", this.damage);
        tag.putFloat("size", size());
        tag.putBoolean("prison", isPrison());
        if (this.owner != null) {
            tag.putUUID("owner", this.owner);
        }
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return super.getAddEntityPacket(serverEntity);
    }
}
