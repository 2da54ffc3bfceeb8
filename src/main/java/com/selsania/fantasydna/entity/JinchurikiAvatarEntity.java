/*
 * A physics-free entity that snaps each tick to its owner player's position, velocity and facing.
 * From the distance moved it derives gait values on whichever side is ticking. Bijuu number, form,
 * tail count and owner UUID are synced values that configure clamps and that NBT save and load
 * carry. Once the owner can no longer be found in the level, the server discards it.
 */
package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.bijuu.JinchurikiForm;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Avatar entity that follows its owning player and carries the bijuu, form and tail count. */
public class JinchurikiAvatarEntity extends Entity {
    /**
     * Clamped by configure to 1–10.
     */
    private static final EntityDataAccessor<Integer> BIJUU =
            SynchedEntityData.defineId(JinchurikiAvatarEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> FORM =
            SynchedEntityData.defineId(JinchurikiAvatarEntity.class, EntityDataSerializers.INT);
    /**
     * Clamped by configure to the range from 1 up to the bijuu number.
     */
    private static final EntityDataAccessor<Integer> TAILS =
            SynchedEntityData.defineId(JinchurikiAvatarEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.defineId(JinchurikiAvatarEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    /**
     * gaitPhase grows with horizontal distance moved, gaitPhaseO keeps last tick's value for
     * interpolation, and moveSpeed stays within 0–1.
     */
    public float gaitPhase, gaitPhaseO, moveSpeed;

    public JinchurikiAvatarEntity(EntityType<? extends JinchurikiAvatarEntity> type, Level level) {
        super(type, level);
        // With noPhysics set, it neither collides nor gets pushed while being moved onto the
        // owner.
        this.noPhysics = true;
    }

    public void triggerAttackAnimation() {}

    public void triggerRoarAnimation() {}

    public void triggerBijuuBombAnimation() {}

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(BIJUU, 1);
        builder.define(FORM, JinchurikiForm.CLOAK.ordinal());
        builder.define(TAILS, 1);
        builder.define(OWNER, Optional.empty());
    }

    /**
     * Passing null clears the owner, which makes tick discard the avatar on the server.
     */
    public void setOwner(UUID owner) { entityData.set(OWNER, Optional.ofNullable(owner)); }

    public boolean isOwner(Entity player) {
        // False whenever no owner is stored.
        return entityData.get(OWNER).filter(player.getUUID()::equals).isPresent();
    }

    public Player getOwnerPlayer() {
        // Returns null if the owner is not a player in this same level.
        return entityData.get(OWNER).map(level()::getPlayerByUUID).orElse(null);
    }

    public void configure(int bijuu, JinchurikiForm form, int tails) {
        // For example, bijuu 12 with tails 15 becomes bijuu 10 with 10 tails, and tails 0 becomes
        // 1.
        int safeBijuu = Math.max(1, Math.min(10, bijuu));
        int safeTails = Math.max(1, Math.min(safeBijuu, tails));
        entityData.set(BIJUU, safeBijuu);
        entityData.set(FORM, form.ordinal());
        entityData.set(TAILS, safeTails);
    }

    public int getBijuu() { return entityData.get(BIJUU); }

    public int getTailCount() { return entityData.get(TAILS); }

    public JinchurikiForm getForm() {
        // Clamps the stored ordinal so an out-of-range value cannot index past the enum.
        return JinchurikiForm.values()[Math.max(0, Math.min(JinchurikiForm.values().length - 1, entityData.get(FORM)))];
    }

    @Override
    public void tick() {
        super.tick();
        Entity owner = entityData.get(OWNER).map(level()::getPlayerByUUID).orElse(null);
        if (owner == null) {
            // Clients only stop updating; removal is left to the server.
            if (!level().isClientSide) discard();
            return;
        }
        // The previous horizontal position is remembered so the movement below can be measured
        // after snapping.
        double px = getX(), pz = getZ();
        setPos(owner.getX(), owner.getY(), owner.getZ());
        setDeltaMovement(owner.getDeltaMovement());
        // Living owners supply body yaw, so the avatar turns with the body and not the head.
        float rotation = owner instanceof LivingEntity living ? living.yBodyRot : owner.getYRot();
        // The old yaw must be copied before the new one is set so renderers can interpolate.
        yRotO = getYRot();
        setYRot(rotation);
        setXRot(owner.getXRot());
        double moved = Math.hypot(getX() - px, getZ() - pz);
        gaitPhaseO = gaitPhase;
        // Moving 0.2 blocks adds 1.2 to the phase and gives moveSpeed min(1, 1.8) = 1; moving 0.05
        // gives 0.45.
        gaitPhase += (float) moved * 6.0F;
        moveSpeed = (float) Math.min(1.0, moved * 9.0);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Without an Owner key the current owner is kept. Missing numbers read as 0, so configure
        // lifts them to 1 and form falls back to ordinal 0.
        if (tag.hasUUID("Owner")) setOwner(tag.getUUID("Owner"));
        configure(tag.getInt("Bijuu"), JinchurikiForm.values()[
                Math.max(0, Math.min(JinchurikiForm.values().length - 1, tag.getInt("Form")))], tag.getInt("Tails"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // The owner is written only when present, matching the hasUUID check on load.
        entityData.get(OWNER).ifPresent(id -> tag.putUUID("Owner", id));
        tag.putInt("Bijuu", getBijuu());
        tag.putInt("Form", getForm().ordinal());
        tag.putInt("Tails", getTailCount());
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(
            ServerEntity serverEntity) {
        return super.getAddEntityPacket(serverEntity);
    }
}
