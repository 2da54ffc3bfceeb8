/*
 * Summons a rideable combat mob that serves one player, known by a stored UUID, and removes itself
 * when its lifespan runs out. With no rider, tick checks the owner every 10 ticks and makes the
 * owner's latest victim or attacker its target, which the melee goal then chases. doHurtTarget
 * deals that hit with knockback. When the owner rides it, travel steers from the rider's look and
 * input, jump charge waits in pendingJump until the next grounded step, and performPlayerAttack
 * sweeps a cone ahead. Both attack paths set a synced tick counter that tick counts down and
 * getAttackProgress turns into swing progress.
 */
package com.selsania.fantasydna.entity;

import java.util.HashSet;
import java.util.Set;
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.PlayerRideableJumping;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ShinsuSenjuEntity extends PathfinderMob implements PlayerRideableJumping, RiddenAttacker {
    /**
     * Countdown of the current swing, set only on the server and synced so clients can animate it;
     * 0 means no swing is playing.
     */
    private static final EntityDataAccessor<Integer> ATTACK_TICKS = SynchedEntityData.defineId(ShinsuSenjuEntity.class, EntityDataSerializers.INT);
    private static final int ATTACK_LENGTH = 14;
    private UUID owner;
    /**
     * Jump strength queued by onPlayerJump and used up by travel on the next grounded step.
     */
    private float pendingJump;
    /**
     * Ticks until the ridden sweep attack may fire again; lowered by one each tick.
     */
    private int attackCooldown;
    /**
     * Remaining lifetime in ticks (2400 is two minutes at 20 ticks per second), saved to NBT so a
     * reload does not reset it.
     */
    private int life = 2400;

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ATTACK_TICKS, 0);
    }

    public float getAttackProgress(float partialTick) {
        int ticks = entityData.get(ATTACK_TICKS);
        // Turns the remaining ticks into 0..1 progress: 14 remaining gives 0, and 7 remaining with
        // partialTick 0.5 gives 7.5/14, about 0.54; the clamp keeps interpolation inside the
        // range.
        return ticks <= 0 ? 0.0F : Mth.clamp((ATTACK_LENGTH - ticks + partialTick) / (float) ATTACK_LENGTH, 0.0F, 1.0F);
    }

    private void triggerAttackAnim() {
        // Only the server writes the value; clients receive it through entity data sync.
        if (!level().isClientSide()) entityData.set(ATTACK_TICKS, ATTACK_LENGTH);
    }


    public ShinsuSenjuEntity(EntityType<? extends ShinsuSenjuEntity> type, Level level) {
        super(type, level);
        this.setSilent(true);
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1000.0D)
                .add(Attributes.ARMOR, 24.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.42D)
                .add(Attributes.ATTACK_DAMAGE, 65.0D)
                .add(Attributes.FOLLOW_RANGE, 64.0D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.0D, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6D));
    }

    public void setOwner(Player player) { this.owner = player.getUUID(); }
    public boolean isOwner(Entity entity) { return owner != null && entity != null && owner.equals(entity.getUUID()); }

    /**
     * BijuuEntity targets take six times the attribute damage, so the default 65 becomes 390.
     */
    private float damageAgainst(LivingEntity target) {
        float base = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        return target instanceof BijuuEntity ? base * 6.0F : base;
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        triggerAttackAnim();
        if (target instanceof LivingEntity living) {
            boolean hurt = living.hurt(damageSources().mobAttack(this), damageAgainst(living));
            if (hurt) {
                // Pushes the target straight away from this mob at 1.6 horizontally plus a fixed
                // 0.5 lift; hurtMarked makes the server send the new velocity to clients.
                Vec3 kb = living.position().subtract(position()).normalize().scale(1.6D);
                living.setDeltaMovement(living.getDeltaMovement().add(kb.x, 0.5D, kb.z));
                living.hurtMarked = true;
            }
            return hurt;
        }
        // Targets that are not living fall back to the vanilla hit.
        return super.doHurtTarget(target);
    }

    @Override
    public void performPlayerAttack(Player player) {
        // Runs only on the server, only when off cooldown and only for the owner; other calls
        // return with no effect.
        if (level().isClientSide() || attackCooldown > 0 || !isOwner(player)) return;
        attackCooldown = 16;
        triggerAttackAnim();
        Vec3 look = player.getLookAngle().normalize();
        Vec3 origin = position().add(0, 4.0D, 0);
        boolean grief = level().getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
        boolean server = level() instanceof ServerLevel;
        Set<LivingEntity> hit = new HashSet<>();
        // Samples five points 6, 12, 18, 24 and 30 blocks along the rider's look, starting 4
        // blocks above the mob, each with a 15-block cube; the set holds each victim once where
        // cubes overlap, so no one is hurt twice per sweep.
        for (int step = 1; step <= 5; step++) {
            Vec3 c = origin.add(look.scale(step * 6.0D));
            AABB area = new AABB(c, c).inflate(7.5D, 7.5D, 7.5D);
            for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, area, x -> x.isAlive() && x != this && !isOwner(x))) {
                Vec3 dir = e.getEyePosition().subtract(origin).normalize();
                // A dot product of at least 0.2 keeps only entities within about 78 degrees of the
                // look direction, so things behind the origin are skipped.
                if (look.dot(dir) >= 0.2D) hit.add(e);
            }
            // Each sample point also explodes with strength 3.2 and no fire, but only when the
            // mobGriefing rule is on.
            if (grief && server) ((ServerLevel) level()).explode(this, c.x, c.y, c.z, 3.2F, false, Level.ExplosionInteraction.MOB);
        }
        for (LivingEntity target : hit) {
            target.hurt(damageSources().mobAttack(this), damageAgainst(target));
            // Knockback points away from the raised origin, 2.8 horizontally plus 0.8 upward,
            // stronger than the melee push.
            Vec3 kb = target.position().subtract(origin).normalize().scale(2.8D);
            target.setDeltaMovement(target.getDeltaMovement().add(kb.x, 0.8D, kb.z));
            target.hurtMarked = true;
        }
    }

    @Override
    public boolean canBeLeashed() { return false; }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the owner may mount, and the forced ride skips the usual riding checks.
        if (!level().isClientSide && isOwner(player)) player.startRiding(this, true);
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    public LivingEntity getControllingPassenger() {
        return getFirstPassenger() instanceof LivingEntity living ? living : null;
    }

    /**
     * Holds at most one passenger, and only the owner.
     */
    @Override
    protected boolean canAddPassenger(Entity passenger) { return getPassengers().isEmpty() && isOwner(passenger); }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity entity, EntityDimensions dimensions, float partialTick) {
        return new Vec3(0.0D, 1.0D, 0.0D);
    }

    @Override
    public void travel(Vec3 input) {
        LivingEntity rider = getControllingPassenger();
        if (rider instanceof Player player) {
            // The body follows the rider's yaw, while pitch is cut to 35% so the mob does not tilt
            // as far as the rider's view.
            this.setYRot(player.getYRot());
            this.yRotO = this.getYRot();
            this.setXRot(player.getXRot() * 0.35F);
            float forward = player.zza;
            // Moving backward runs at 45% of the forward speed.
            if (forward < 0.0F) forward *= 0.45F;
            if (pendingJump > 0.0F && onGround()) {
                // Jump lift is 0.6 plus 0.4 times the charge, so a charge of 1.0 gives a vertical
                // speed of 1.0; it fires only on the ground and then clears the charge.
                setDeltaMovement(getDeltaMovement().x, 0.6D + pendingJump * 0.4D, getDeltaMovement().z);
                this.hasImpulse = true;
                pendingJump = 0.0F;
            }
            this.setSpeed((float) getAttributeValue(Attributes.MOVEMENT_SPEED));
            // Sideways input is scaled to 60%, while vertical input passes through unchanged.
            super.travel(new Vec3(player.xxa * 0.6F, input.y, forward));
            return;
        }
        super.travel(input);
    }

    @Override
    public void onPlayerJump(int strength) { this.pendingJump = Math.max(this.pendingJump, strength / 90.0F); }
    @Override
    public boolean canJump() { return onGround(); }
    @Override
    public void handleStartJump(int strength) { onPlayerJump(strength); }
    @Override
    public void handleStopJump() { }

    @Override
    public void tick() {
        super.tick();
        if (attackCooldown > 0) attackCooldown--;
        int attackTicks = entityData.get(ATTACK_TICKS);
        // Only the server counts the swing down; clients see each new value through sync.
        if (!level().isClientSide() && attackTicks > 0) entityData.set(ATTACK_TICKS, attackTicks - 1);
        if (!level().isClientSide()) {
            // Every 10 ticks while it has no rider, it takes the owner's latest victim, or else
            // whoever last hurt the owner; it never picks the owner or itself, and it drops the
            // owner as a target when no valid one is found.
            if (getControllingPassenger() == null && tickCount % 10 == 0 && level() instanceof ServerLevel server && owner != null) {
                ServerPlayer master = server.getServer().getPlayerList().getPlayer(owner);
                if (master != null) {
                    LivingEntity target = master.getLastHurtMob();
                    if (target == null || !target.isAlive() || target == this) target = master.getLastHurtByMob();
                    if (target != null && target.isAlive() && target != master && target != this && !isOwner(target)) setTarget(target);
                    else if (getTarget() == master) setTarget(null);
                }
            }
            // When life reaches zero it bursts into particles and is removed.
            if (--life <= 0) {
                if (level() instanceof ServerLevel serverLevel) serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + getBbHeight() * 0.5D, getZ(), 120, 1.5D, 2.5D, 1.5D, 0.05D);
                discard();
            }
        }
    }

    /**
     * This mob can never ride other entities.
     */
    @Override
    protected boolean canRide(Entity vehicle) { return false; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The owner is saved only when set; loading without an Owner tag leaves it null, so nobody
        // can ride the mob and it stops retargeting.
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putInt("Life", life);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) owner = tag.getUUID("Owner");
        // A missing Life tag keeps the default 2400.
        if (tag.contains("Life")) life = tag.getInt("Life");
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return super.getAddEntityPacket(serverEntity);
    }
}
