/*
 * Runs either a 40-tick standalone effect (kind 0) or a held jutsu (kind above 0) that follows its
 * owner's hand. prepare spawns a held one at the player's eye, replacing any earlier one. release
 * or raijinStrike starts the strike counter, and tick advances it: the hit lands at 6, and the
 * entity ends at 13, or at 46 for a combo. Owner, kind, strike, power, combo and variant are
 * synced entity data so clients can render them; life is counted separately on each side.
 */
package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.client.HeldJutsuSound;
import com.selsania.fantasydna.dna.JutsuBalance;
import com.selsania.fantasydna.dna.RasenshurikenVariant;
import com.selsania.fantasydna.event.DnaGameplayEvents;
import com.selsania.fantasydna.hyuga.HyugaTenketsu;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.registry.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class RasenganEffectEntity extends Entity {
    private int life;
    private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.defineId(RasenganEffectEntity.class, EntityDataSerializers.INT);
    public int variant() { return entityData.get(VARIANT); }
    private static final EntityDataAccessor<Integer> POWER = SynchedEntityData.defineId(RasenganEffectEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> COMBO = SynchedEntityData.defineId(RasenganEffectEntity.class, EntityDataSerializers.BOOLEAN);
    public int power() { return entityData.get(POWER); }
    public void setPower(int value) { entityData.set(POWER, JutsuBalance.clamp(value)); }
    public boolean isRaijinCombo() { return entityData.get(COMBO); }
    private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.defineId(RasenganEffectEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.defineId(RasenganEffectEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> STRIKE = SynchedEntityData.defineId(RasenganEffectEntity.class, EntityDataSerializers.INT);

    public int kind() { return entityData.get(KIND); }
    public int strikeTicks() { return entityData.get(STRIKE); }
    /**
     * The owner is looked up by numeric entity id on every call; the default id of -1 gives null.
     */
    public Entity owner() { return level().getEntity(entityData.get(OWNER)); }

    public static RasenganEffectEntity held(LivingEntity owner) {
        // Finds the caller's live held jutsu within 5 blocks of their bounding box; kind-0 effects
        // are never matched.
        return owner.level().getEntitiesOfClass(RasenganEffectEntity.class, owner.getBoundingBox().inflate(5.0),
                        e -> e.kind() > 0 && e.owner() == owner && e.isAlive()).stream().findFirst().orElse(null);
    }

    public static void prepare(ServerPlayer player, int kind) {
        RasenganEffectEntity previous = held(player);
        if (previous != null) previous.discard();
        RasenganEffectEntity effect = new RasenganEffectEntity(player.level(), player.getEyePosition());
        effect.entityData.set(OWNER, player.getId());
        effect.entityData.set(KIND, kind);
        // Power is the player's cast level for the skill mapped from the kind, or 1 without DNA
        // data.
        effect.entityData.set(POWER, Dna.get(player).map(d -> d.getCastJutsuLevel(JutsuBalance.skill(kind))).orElse(1));
        // Only kind 3 carries a variant; other kinds keep the default 0.
        if (kind == 3) effect.entityData.set(VARIANT, Dna.get(player).map(d -> d.getRasenshurikenVariant()).orElse(0));
        player.level().addFreshEntity(effect);
    }

    public void release() {
        // Kind 3 must be held at least 30 ticks and the others 8. A strike already under way
        // blocks a second release.
        if (!(owner() instanceof ServerPlayer player) || strikeTicks() > 0 || life < (kind() == 3 ? 30 : 8)) return;
        // A player under Koto control or with sealed tenketsu loses the held jutsu instead of
        // striking.
        if (DnaGameplayEvents.isKotoControlled(player) || HyugaTenketsu.isSealed(player)) {
            discard();
            return;
        }
        // Strike tick 1 starts the counter, so tick() reaches the hit at 6 five ticks later.
        entityData.set(STRIKE, 1);
        if (kind() != 3) {
            // Kinds other than 3 lunge 0.65 along the flattened look direction, with a 0.32 hop
            // when grounded. hurtMarked makes the server send the new velocity to the client.
            var dash = player.getLookAngle().multiply(1, 0, 1).normalize().scale(0.65);
            player.setDeltaMovement(dash.x, player.onGround() ? 0.32 : player.getDeltaMovement().y, dash.z);
            player.hurtMarked = true;
        }
        player.swing(InteractionHand.MAIN_HAND, true);
    }


    public void raijinStrike(ServerPlayer player, Vec3 center, Entity marked) {
        if (owner() != player || strikeTicks() > 0 || isRemoved()) return;
        if (!variantAvailable(player)) { discard(); return; }
        entityData.set(COMBO, true);
        // Starting at 6 means the next tick reads 7, so the normal hit in tick() is skipped;
        // damage comes from the combo call below instead, and the effect lasts until 46, which is
        // 40 ticks.
        entityData.set(STRIKE, 6);
        setPos(player.getEyePosition());
        // A marked hostile player loses Kamui, becomes visible and loses hit immunity, and the
        // change is synced to trackers.
        if (marked instanceof ServerPlayer victim && !OwnedAllyRelations.areFriendly(player, victim)) {
            Dna.get(victim).ifPresent(d -> d.breakKamui());
            victim.setInvisible(false); victim.invulnerableTime = 0; ModNetwork.syncTracking(victim);
        }
        HeldJutsuCombat.combo(player, kind(), power(), variant(), center);
        player.swing(InteractionHand.MAIN_HAND, true);
    }

    public Vec3 handPosition(LivingEntity player) {
        // Forward comes from yaw only, and right is its horizontal perpendicular, mirrored for
        // left-handed players. A right-handed player at yaw 0 holding kind 1 gets offset (-0.48,
        // 0.95, 0.25). Striking moves the orb to 0.85 forward at 1.35 high, and kind 3 always sits
        // at 2.35 above the head.
        Vec3 forward = Vec3.directionFromRotation(0, player.getYRot());
        double side = player.getMainArm() == HumanoidArm.RIGHT ? 1 : -1;
        Vec3 right = new Vec3(-forward.z, 0, forward.x).scale(0.48 * side);
        return player.position().add(right).add(forward.scale(strikeTicks() > 0 ? 0.85 : 0.25))
                .add(0, kind() == 3 ? 2.35 : strikeTicks() > 0 ? 1.35 : 0.95, 0);
    }

    public RasenganEffectEntity(EntityType<? extends RasenganEffectEntity> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    public RasenganEffectEntity(Level level, Vec3 pos) {
        this(ModEntities.RASENGAN_EFFECT.get(), level);
        setPos(pos.x, pos.y, pos.z);
    }

    @Override
    public void tick() {
        super.tick();
        life++;
        if (kind() > 0) {
            // Only the server discards when the owner is gone or dead; clients just stop updating.
            if (!(owner() instanceof LivingEntity living) || !living.isAlive()) {
                if (!level().isClientSide) discard();
                return;
            }
            setPos(handPosition(living));
            // Clients only follow the hand and play the held sound; every rule below runs on the
            // server.
            if (level().isClientSide) { HeldJutsuSound.tick(this); return; }
            // Held jutsu expire after 600 ticks (30 seconds) or when the owner is a spectator.
            if (life > 600 || living.isSpectator()) { discard(); return; }
            if (living instanceof ServerPlayer p && !variantAvailable(p)) { discard(); return; }
            // Speed II is refreshed every tick for 25 ticks while a non-kind-3 jutsu is charging.
            if (strikeTicks() == 0 && kind() != 3) living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 25, 1, false, false, true));
            if (strikeTicks() > 0) {
                int next = strikeTicks() + 1; entityData.set(STRIKE, next);
                if (next == 6 && living instanceof ServerPlayer player) HeldJutsuCombat.hit(player, kind(), power(), variant());
                // A normal strike ends at 13, seven ticks after the hit.
                if (next >= (isRaijinCombo() ? 46 : 13)) discard();
            }
            return;
        }
        // Kind-0 effects live 40 ticks, the same span used by progress().
        if (!level().isClientSide && life > 40) discard();
    }

    public float progress(float partialTick) { return Math.min(1, (life + partialTick) / 40F); }
    private boolean variantAvailable(ServerPlayer player) { return kind() != 3 || Dna.get(player).map(d -> RasenshurikenVariant.available(d, variant())).orElse(false); }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(OWNER, -1); builder.define(KIND, 0); builder.define(STRIKE, 0); builder.define(POWER, 1); builder.define(COMBO, false); builder.define(VARIANT, 0); }
    /**
     * Kind is not saved and reloads as 0, so a reloaded held jutsu takes the kind-0 path; life
     * 1000 makes it discard on its first server tick.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) { life = tag.getInt("life"); if (tag.getBoolean("heldJutsu")) life = 1000; }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putInt("life", life); tag.putBoolean("heldJutsu", kind() > 0); }
    @Override public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) { return super.getAddEntityPacket(serverEntity); }
}
