/*
 * A large pathfinding mob that keeps two synced values: a bitmask of captured tails and an
 * animation frame for clients. On the server, aiStep counts down its timers. When the persistent
 * data holds a summon-owner UUID, it also retargets every 10 ticks to whatever that player is
 * fighting. tick then writes ANIM_FRAME: a capture frame while the 22-tick window opened by add or
 * a melee attack is running, otherwise an idle cycle. The mask survives saving under the
 * "StoredBijuu" NBT key.
 */
package com.selsania.fantasydna.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class GedoMazoEntity extends PathfinderMob {
    /**
     * Captured-tail bitmask, synced so clients can read it and saved through
     * addAdditionalSaveData.
     */
    private static final EntityDataAccessor<Integer> STORED =
            SynchedEntityData.defineId(GedoMazoEntity.class, EntityDataSerializers.INT);
    /**
     * Written by the server on every tick and read back through getAnimFrame; it always holds a
     * value from 0 to 5.
     */
    private static final EntityDataAccessor<Integer> ANIM_FRAME =
            SynchedEntityData.defineId(GedoMazoEntity.class, EntityDataSerializers.INT);

    /**
     * Length of the idle frame cycle used in tick.
     */
    private static final int NUM_FRAMES = 6;

    // — Timers —
    private int roarTimer        = 20 * 18;  // 18 seconds
    /**
     * Only ever set to 0 by triggerCapture and back to -1 when captureTimer runs out; tick shows
     * frame 4 while it is 0.
     */
    private int      captureAnim  = -1;       // 0 = capturing, -1 = idle
    /**
     * Ticks left in the capture window; any value above 0 makes tick override the idle cycle.
     */
    private int      captureTimer = 0;

    public GedoMazoEntity(EntityType<? extends GedoMazoEntity> type, Level level) {
        super(type, level);
        // Killing this mob yields no experience.
        this.xpReward = 0;
    }

    /**
     * Starts from the standard mob attributes; knockback resistance 1.0 means full immunity to
     * knockback, and FOLLOW_RANGE of 64 blocks bounds how far targets are tracked.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH,        1200.0)
                .add(Attributes.ATTACK_DAMAGE,     80.0)
                .add(Attributes.ARMOR,             40.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.MOVEMENT_SPEED,    0.28)
                .add(Attributes.FOLLOW_RANGE,      64.0);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win. The true flag keeps the melee goal chasing a target even after losing
        // sight of it.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.05, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // Retaliation comes first; otherwise any visible Monster becomes a target.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Monster.class, true));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The super call must stay so the base entity's synced values are still defined before
        // these two.
        super.defineSynchedData(builder);
        builder.define(STORED,     0);
        builder.define(ANIM_FRAME, 0);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Captured-bijuu bitmask: bit N-1 = tail N captured
    // ─────────────────────────────────────────────────────────────────────────

    public int getStoredMask() { return this.entityData.get(STORED); }
    public void setStoredMask(int mask) { this.entityData.set(STORED, mask); }

    /**
     * Tail numbers are 1-based, so tail 3 tests bit 2 (value 4). Java uses only the low five bits
     * of a shift distance, so tail 33 tests the same bit as tail 1.
     */
    public boolean has(int number) {
        return (getStoredMask() & (1 << (number - 1))) != 0;
    }

    /** Mark a tail as captured and trigger the biting animation. */
    public void add(int number) {
        // Adding a tail that is already set leaves the mask unchanged but still restarts the
        // capture animation.
        setStoredMask(getStoredMask() | (1 << (number - 1)));
        triggerCapture();
    }

    /** Clear a tail from the captured mask. */
    public void remove(int number) {
        // Clearing an absent tail is a no-op, and unlike add this starts no animation.
        setStoredMask(getStoredMask() & ~(1 << (number - 1)));
    }

    public int getAnimFrame() { return this.entityData.get(ANIM_FRAME); }

    /** Starts the capture animation for 22 ticks. */
    public void triggerCapture() {
        // Calling this while a capture is already running restarts the full 22-tick window.
        captureAnim  = 0;
        captureTimer = 22;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Combat
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public boolean doHurtTarget(Entity target) {
        // Every melee attempt restarts the capture animation before the damage is resolved,
        // whether or not the hit lands.
        triggerCapture();
        return super.doHurtTarget(target);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Server AI tick — roar timer + animation state machine
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public void aiStep() {
        super.aiStep();
        // Timers and retargeting run only on the server; clients just read the synced frame.
        if (this.level().isClientSide) return;

        // — Roar timer: restarts every 18 seconds —
        if (roarTimer > 0) {
            // Counts 360 down to 0 and reloads on the following tick, so one cycle spans 361
            // ticks.
            roarTimer--;
        } else {
            roarTimer = 20 * 18;
        }

        // — Summon ownership: chase whoever the player is fighting —
        if (tickCount % 10 == 0
                && getPersistentData().hasUUID("fantasydnaSummonOwner")) {
            // This cast holds because the client side already returned above.
            ServerLevel sl = (ServerLevel) this.level();
            // Looks the UUID up among online players; an offline owner gives null, and the current
            // target is kept.
            ServerPlayer owner = sl.getServer().getPlayerList()
                    .getPlayer(getPersistentData()
                            .getUUID("fantasydnaSummonOwner"));
            if (owner != null) {
                // Prefers the mob the owner last hurt and falls back to whatever last hurt the
                // owner when the first is missing or dead.
                LivingEntity tgt = owner.getLastHurtMob();
                if (tgt == null || !tgt.isAlive()) tgt = owner.getLastHurtByMob();
                // The owner itself is excluded, so the summon never turns on the player.
                if (tgt != null && tgt.isAlive() && tgt != owner) setTarget(tgt);
            }
        }

        // — Animation phase timer —
        if (captureTimer > 0) {
            captureTimer--;
            // When the countdown hits 0, the capture pose ends and tick returns to the idle cycle.
            if (captureTimer == 0) captureAnim = -1;
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Server animation tick — drives the synced ANIM_FRAME
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public void tick() {
        // For living entities super.tick() runs aiStep, so captureTimer below already includes
        // this tick's decrement.
        super.tick();
        if (!this.level().isClientSide) {
            if (captureTimer > 0) {
                // Override animation: 4 = mouth wide, 5 = chomp
                int frame = captureAnim == 0 ? 4 : 5;
                this.entityData.set(ANIM_FRAME, frame);
            } else {
                // Normal idle: cycle frames 0-5, advancing every 6 ticks
                int frame = (this.tickCount / 6) % NUM_FRAMES;
                this.entityData.set(ANIM_FRAME, frame);
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // NBT
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("StoredBijuu", getStoredMask());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A save without the key reads as 0, which means no tails captured.
        setStoredMask(tag.getInt("StoredBijuu"));
    }
}
