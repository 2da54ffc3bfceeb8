/*
 * A rideable giant avatar mob that belongs to one owner. Its form level (1 to 5) and size level (1
 * to 3) are synced to clients, and together they set its hitbox, the rider's seat height and its
 * swing damage. Only the owner can mount it. While ridden, travel steers it from the rider's yaw
 * and inputs: forms 1 to 3 walk and jump from the ground, while forms 4 and 5 fly freely.
 * performPlayerAttack starts a cooldown and a synced 12-tick swing counter, which tick counts down
 * on the server and clients read through getAttackProgress. After its first rider, the avatar
 * removes itself once it has gone more than 100 straight ticks without one.
 */
package com.selsania.fantasydna.entity;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.PlayerRideableJumping;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SusanooAvatarEntity extends PathfinderMob implements PlayerRideableJumping, RiddenAttacker {
    /**
     * ATTACK_TICKS counts the swing ticks left, FORM starts at 1 and SIZE starts at 2; all three
     * are synced so the client can pick the model, hitbox and swing pose.
     */
    private static final EntityDataAccessor<Integer> ATTACK_TICKS = SynchedEntityData.defineId(
            SusanooAvatarEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> FORM = SynchedEntityData.defineId(
            SusanooAvatarEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SIZE = SynchedEntityData.defineId(
            SusanooAvatarEntity.class, EntityDataSerializers.INT);

    /**
     * Stays null until setOwner is called or a save is loaded; while it is null, isOwner is false
     * for every entity, so nobody can ride or command the avatar.
     */
    private UUID owner;
    /**
     * Jump strength, roughly 0 to 1, queued by onPlayerJump and cleared by travel once it has been
     * applied.
     */
    private float pendingJump;
    /**
     * Server-side ticks until the next swing; it is neither synced nor saved.
     */
    private int attackCooldown;
    /**
     * hasBeenRidden is saved, but riderlessTicks is not, so the despawn countdown starts again
     * from zero after a reload.
     */
    private boolean hasBeenRidden;
    private int riderlessTicks;

    public SusanooAvatarEntity(EntityType<? extends SusanooAvatarEntity> type, Level level) {
        super(type, level);
        this.setSilent(true);
    }

    /**
     * performPlayerAttack works out its own damage and does not read ATTACK_DAMAGE.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 300.0D)
                .add(Attributes.ARMOR, 12.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8D)
                .add(Attributes.MOVEMENT_SPEED, 0.48D)
                .add(Attributes.ATTACK_DAMAGE, 14.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ATTACK_TICKS, 0);
        builder.define(FORM, 1);
        builder.define(SIZE, 2);
    }

    public void setOwner(Player player) {
        this.owner = player.getUUID();
    }

    @Override
    public boolean isOwner(Entity entity) {
        return this.owner != null && this.owner.equals(entity.getUUID());
    }

    public void setFormLevel(int formLevel) {
        // Clamped to 1..5, so a 0 read from a save that lacks the key becomes 1; refreshDimensions
        // recomputes the hitbox for the new form.
        this.entityData.set(FORM, Math.max(1, Math.min(5, formLevel)));
        this.refreshDimensions();
    }

    public int getFormLevel() {
        return this.entityData.get(FORM);
    }

    public String getFormAssetId() {
        return switch (getFormLevel()) {
            case 1 -> "susanoo_skeletal";
            case 2 -> "susanoo_partial";
            case 3 -> "susanoo_armored";
            case 4 -> "susanoo_winged";
            default -> "susanoo_perfect";
        };
    }

    public void setSizeLevel(int sizeLevel) {
        // Clamped to 1..3, then the hitbox is recomputed the same way as for a form change.
        this.entityData.set(SIZE, Math.max(1, Math.min(3, sizeLevel)));
        this.refreshDimensions();
    }

    public int getSizeLevel() {
        return this.entityData.get(SIZE);
    }

    /**
     * The base width and height come from the form and are multiplied by the size factor; for
     * example, form 5 at size 3 gives 7 × 1.28 = 8.96 wide and 12 × 1.28 = 15.36 tall.
     */
    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        float scale = switch (getSizeLevel()) {
            case 1 -> 0.72F;
            case 3 -> 1.28F;
            default -> 1.0F;
        };
        EntityDimensions base = switch (getFormLevel()) {
            case 1 -> EntityDimensions.scalable(4.0F, 7.0F);
            case 2 -> EntityDimensions.scalable(4.5F, 8.0F);
            case 3 -> EntityDimensions.scalable(5.0F, 9.0F);
            case 4 -> EntityDimensions.scalable(6.0F, 10.0F);
            default -> EntityDimensions.scalable(7.0F, 12.0F);
        };
        return base.scale(scale);
    }

    public float getAttackProgress(float partialTick) {
        int ticks = this.entityData.get(ATTACK_TICKS);
        if (ticks <= 0) {
            return 0.0F;
        }
        // Turns the remaining ticks into swing progress from 0 to 1; for example, 6 ticks left
        // with partialTick 0.5 gives (12 − 6 + 0.5) / 12 ≈ 0.54.
        return Mth.clamp((12.0F - ticks + partialTick) / 12.0F, 0.0F, 1.0F);
    }

    @Override
    public void performPlayerAttack(Player player) {
        // Only the server acts, and only when the cooldown has run out and the caller is the
        // owner.
        if (this.level().isClientSide || attackCooldown > 0 || !isOwner(player)) {
            return;
        }
        // The 14-tick cooldown is two ticks longer than the 12-tick swing, so a swing ends before
        // the next one can begin.
        this.attackCooldown = 14;
        this.entityData.set(ATTACK_TICKS, 12);

        Vec3 look = player.getLookAngle().normalize();
        // The hit box is centred 18 blocks along the rider's look direction and 5 blocks above the
        // avatar's feet, then grown to 28 × 20 × 28.
        Vec3 center = this.position().add(look.scale(18.0D)).add(0.0D, 5.0D, 0.0D);
        AABB area = new AABB(center, center).inflate(14.0D, 10.0D, 14.0D);
        // Damage is 8 at form 1 and rises by 2 per form, up to 16 at form 5.
        float damage = 6.0F + getFormLevel() * 2.0F;

        for (LivingEntity target : this.level().getEntitiesOfClass(
                LivingEntity.class, area,
                entity -> entity.isAlive() && entity != this && !isOwner(entity))) {
            Vec3 toTarget = target.getEyePosition().subtract(player.getEyePosition()).normalize();
            // Both vectors are unit length, so a dot product below 0.25 means the target lies more
            // than about 75° from where the player's eyes are looking; such targets are skipped.
            if (look.dot(toTarget) < 0.25D) {
                continue;
            }
            target.hurt(damageSources().mobAttack(this), damage);
            // The push points away from the avatar with strength 2.2 + 0.35 × form (3.25 at form
            // 3). Only its x and z are used, and the lift is a fixed 0.65.
            Vec3 push = target.position().subtract(this.position()).normalize().scale(2.2D + getFormLevel() * 0.35D);
            target.setDeltaMovement(target.getDeltaMovement().add(push.x, 0.65D, push.z));
            // Marks the target's velocity as changed so the server sends the knockback to clients.
            target.hurtMarked = true;
        }
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Mounting happens on the server and only for the owner, yet every player gets a success
        // result, so the interaction is consumed either way.
        if (!this.level().isClientSide && isOwner(player)) {
            player.startRiding(this, true);
        }
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    @Override
    public LivingEntity getControllingPassenger() {
        return this.getFirstPassenger() instanceof LivingEntity living ? living : null;
    }

    @Override
    protected boolean canAddPassenger(Entity entity) {
        // Allows a single passenger, and only the owner.
        return this.getPassengers().isEmpty() && isOwner(entity);
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0.0D, riderHeight(), 0.0D);
    }

    /**
     * The seat height is a per-form base times the size factor; for example, form 5 at size 3
     * gives 5.6 × 1.28 ≈ 7.17 blocks.
     */
    private double riderHeight() {
        double base = switch (getFormLevel()) {
            case 1 -> 2.7D;
            case 2 -> 3.0D;
            case 3 -> 3.4D;
            case 4 -> 2.8D;
            case 5 -> 5.6D;
            default -> 3.0D;
        };
        double scale = switch (getSizeLevel()) {
            case 1 -> 0.72D;
            case 3 -> 1.28D;
            default -> 1.0D;
        };
        return base * scale;
    }

    @Override
    public void travel(Vec3 input) {
        LivingEntity rider = this.getControllingPassenger();
        // With no rider, or a rider that is not a player, the mob moves as normal.
        if (!(rider instanceof Player player)) {
            super.travel(input);
            return;
        }

        this.setYRot(player.getYRot());
        // Copying the yaw into yRotO makes the body turn straight to the rider's heading, with no
        // smoothing from the old rotation.
        this.yRotO = this.getYRot();
        this.setXRot(player.getXRot() * 0.35F);

        float forward = player.zza;
        // Backward input is cut to 45% strength.
        if (forward < 0.0F) {
            forward *= 0.45F;
        }

        // Forms 4 and 5 fly: gravity is switched off, fall distance is cleared, and the motion is
        // worked out here instead of through super.travel.
        if (getFormLevel() >= 4) {
            this.setNoGravity(true);
            this.fallDistance = 0.0F;
            float speed = (float) this.getAttributeValue(Attributes.MOVEMENT_SPEED);
            this.setSpeed(speed);
            this.moveRelative(speed * 0.24F, new Vec3(player.xxa * 0.6F, 0.0D, forward));

            Vec3 motion = this.getDeltaMovement();
            // Vertical speed keeps 80% of the last tick's value and adds a climb that follows the
            // rider's pitch; looking straight up with full forward input at speed 0.48 adds 0.264
            // per tick.
            double vertical = motion.y * 0.8D + player.getLookAngle().y * forward * speed * 0.55D;
            if (pendingJump > 0.0F) {
                // In the air, a jump adds a boost of 0.55 + 0.4 × strength, so a full jump gives
                // 0.95; the boost is used up at once.
                vertical += 0.55D + pendingJump * 0.4D;
                pendingJump = 0.0F;
            }
            // Horizontal motion is multiplied by 0.86 every tick, so it fades out once input
            // stops.
            this.setDeltaMovement(motion.x * 0.86D, vertical, motion.z * 0.86D);
            this.move(MoverType.SELF, this.getDeltaMovement());
            return;
        }

        // Gravity is turned back on here in case a drop from a flying form left it off.
        this.setNoGravity(false);
        // On the ground, a queued jump only fires while standing, launching at 0.65 + 0.45 ×
        // strength. Until then it stays queued.
        if (pendingJump > 0.0F && this.onGround()) {
            this.setDeltaMovement(this.getDeltaMovement().x, 0.65D + pendingJump * 0.45D, this.getDeltaMovement().z);
            this.hasImpulse = true;
            pendingJump = 0.0F;
        }
        this.setSpeed((float) this.getAttributeValue(Attributes.MOVEMENT_SPEED));
        // Sideways input is cut to 65%, and the vertical input is passed through unchanged.
        super.travel(new Vec3(player.xxa * 0.65F, input.y, forward));
    }

    @Override
    public void onPlayerJump(int strength) {
        // Strength 90 maps to 1.0 and 45 maps to 0.5; Math.max keeps the strongest press until
        // travel uses it.
        pendingJump = Math.max(pendingJump, strength / 90.0F);
    }

    @Override
    public boolean canJump() {
        // Flying forms allow a jump while in the air.
        return onGround() || getFormLevel() >= 4;
    }

    @Override
    public void handleStartJump(int strength) {
        onPlayerJump(strength);
    }

    @Override
    public void handleStopJump() {
    }

    @Override
    public void tick() {
        super.tick();
        // Without a rider, gravity comes back, so an avatar left behind in flight falls.
        if (this.isNoGravity() && this.getControllingPassenger() == null) {
            this.setNoGravity(false);
        }
        if (getFormLevel() >= 4) {
            // Forms 4 and 5 build up no fall distance, so they take no fall damage.
            this.fallDistance = 0.0F;
        }
        if (!this.level().isClientSide) {
            if (this.getControllingPassenger() != null) {
                this.hasBeenRidden = true;
                this.riderlessTicks = 0;
            } else if (this.hasBeenRidden && ++this.riderlessTicks > 100) {
                if (this.level() instanceof ServerLevel server) {
                    server.sendParticles(ParticleTypes.PORTAL, this.getX(), this.getY() + this.getBbHeight() * 0.5D,
                            this.getZ(), 80, 1.5D, 2.5D, 1.5D, 0.1D);
                }
                this.discard();
                // Returning right after discard skips the cooldown and swing updates for a removed
                // entity.
                return;
            }
        }
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        int ticks = this.entityData.get(ATTACK_TICKS);
        // Only the server counts down the synced swing ticks; clients just receive the new value.
        if (!this.level().isClientSide && ticks > 0) {
            this.entityData.set(ATTACK_TICKS, ticks - 1);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
        tag.putInt("FormLevel", getFormLevel());
        tag.putInt("SizeLevel", getSizeLevel());
        tag.putBoolean("HasBeenRidden", hasBeenRidden);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) {
            owner = tag.getUUID("Owner");
        }
        // A missing FormLevel reads as 0 and is clamped up to 1. SizeLevel falls back to 2 on its
        // own, because clamping 0 would give 1.
        setFormLevel(tag.getInt("FormLevel"));
        setSizeLevel(tag.contains("SizeLevel") ? tag.getInt("SizeLevel") : 2);
        hasBeenRidden = tag.getBoolean("HasBeenRidden");
    }
}
