/*
 * Defines a summoned creature whose contract type, level (1 to 5), appearance variant and sage
 * flag live in synced entity data. Type and level together choose the variant index and the
 * hitbox: a per-type base size is scaled uniformly to a per-level target height, and the setters
 * refresh dimensions so changes take effect at once. Hawk summons have no gravity and can be
 * mounted and steered by the owner whose UUID is stored in persistent data. A synced countdown
 * drives the attack swing: doHurtTarget sets it to 12 and aiStep counts it down on the server.
 */
package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.item.SummoningContractType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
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
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ContractSummonEntity extends PathfinderMob {
    private static final EntityDataAccessor<String> CONTRACT_TYPE =
            SynchedEntityData.defineId(ContractSummonEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> CONTRACT_LEVEL =
            SynchedEntityData.defineId(ContractSummonEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.defineId(ContractSummonEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> SAGE =
            SynchedEntityData.defineId(ContractSummonEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Counts down from ATTACK_LENGTH to 0, where 0 means no swing is playing.
     */
    private static final EntityDataAccessor<Integer> ATTACK_TICKS =
            SynchedEntityData.defineId(ContractSummonEntity.class, EntityDataSerializers.INT);

    // Length of the attack swing in ticks (0.6 s).
    private static final int ATTACK_LENGTH = 12;

    public ContractSummonEntity(EntityType<? extends ContractSummonEntity> type, Level level) {
        super(type, level);
        // Killing a summon gives no experience.
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 100.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.38D)
                .add(Attributes.ATTACK_DAMAGE, 16.0D)
                .add(Attributes.ARMOR, 12.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.50D)
                .add(Attributes.FOLLOW_RANGE, 44.0D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // No target selector goals are added, so this class never picks a target for the melee
        // goal by itself.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.2D, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Until the setters run, a summon is a level-1 TOAD with variant 0.
        builder.define(CONTRACT_TYPE, SummoningContractType.TOAD.id());
        builder.define(CONTRACT_LEVEL, 1);
        builder.define(VARIANT, 0);
        builder.define(SAGE, false);
        builder.define(ATTACK_TICKS, 0);
    }

    /** 0..1 progress through the attack swing, smooth across a partial tick. */
    public float getAttackProgress(float partialTick) {
        // For example, ticks 6 with partialTick 0.5 gives elapsed 6.5 and progress of about 0.54,
        // while ticks 12 right after triggering gives 0.
        int ticks = this.entityData.get(ATTACK_TICKS);
        if (ticks <= 0) return 0F;
        float elapsed = ATTACK_LENGTH - ticks + partialTick;
        return Mth.clamp(elapsed / ATTACK_LENGTH, 0F, 1F);
    }

    public boolean isSageSummon() {
        return this.entityData.get(SAGE);
    }

    public void setSageSummon(boolean sageSummon) {
        this.entityData.set(SAGE, sageSummon);
        // Sage mode multiplies the scale by 1.25, so the hitbox has to be recomputed.
        this.refreshDimensions();
    }

    public SummoningContractType getContractType() {
        return SummoningContractType.byId(this.entityData.get(CONTRACT_TYPE));
    }

    public void setContractType(SummoningContractType type) {
        this.entityData.set(CONTRACT_TYPE, type.id());
        this.refreshDimensions();
        // Hawks float even when nobody is riding; every other type gets gravity back, including
        // when the type changes away from HAWK.
        if (type == SummoningContractType.HAWK) {
            this.setNoGravity(true);
        } else {
            this.setNoGravity(false);
        }
        this.updateVariant();
    }

    public int getContractLevel() {
        return this.entityData.get(CONTRACT_LEVEL);
    }

    public void setContractLevel(int level) {
        // Clamps to 1..5; for example, 0 becomes 1 and 9 becomes 5.
        this.entityData.set(CONTRACT_LEVEL, Math.max(1, Math.min(5, level)));
        this.updateVariant();
        this.refreshDimensions();
    }

    private void updateVariant() {
        int lvl = this.getContractLevel();
        int variant = switch (this.getContractType()) {
            // Slugs use variant 0 at levels 1 and 2, variant 1 at levels 3 and 4, and variant 2 at
            // level 5.
            case SLUG -> lvl >= 5 ? 2 : lvl >= 3 ? 1 : 0;
            // Levels 1 to 5 map to variants 0 to 4. At level 5, a UUID whose hash has its low bit
            // set adds one, giving variant 5, so the choice stays the same for a given entity.
            case TOAD, SNAKE -> Math.min(5, lvl - 1 + (lvl >= 5 && (this.getUUID().hashCode() & 1) == 1 ? 1 : 0));
            case WOOD_GOLEM -> 0;
            case HAWK -> 0;
        };
        this.entityData.set(VARIANT, variant);
    }

    public String getVariantId() {
        int variant = this.entityData.get(VARIANT);
        return switch (this.getContractType()) {
            // Math.min caps the index at the last entry: slugs have 3 appearances, while toads and
            // snakes have 6.
            case SLUG -> new String[]{"slug_white_blue", "slug_tan_red", "slug_elder_mist"}[Math.min(2, variant)];
            case TOAD -> new String[]{
                    "frog_warrior_yellow", "frog_master_elder", "frog_fighter_orange",
                    "frog_aqua_sword", "frog_heavy_red", "frog_pink_club"
            }[Math.min(5, variant)];
            case SNAKE -> new String[]{
                    "snake_red", "snake_purple", "snake_blue", "snake_white", "snake_ancient_wood", "snake_boss_royal"
            }[Math.min(5, variant)];
            case HAWK -> "hawk";
            case WOOD_GOLEM -> "wood_golem";
        };
    }

    // Target summon height by contract level, applied as a uniform dimension scale.
    private static final float[] HEIGHT_BY_LEVEL = {1.4F, 1.5F, 1.9F, 2.35F, 3.0F, 3.75F};

    /**
     * Unscaled width and height for each type; progressionScale divides by this height.
     */
    private static EntityDimensions baseSize(SummoningContractType type) {
        return switch (type) {
            case SLUG -> EntityDimensions.scalable(1.8F, 2.2F);
            case TOAD -> EntityDimensions.scalable(2.2F, 2.2F);
            case SNAKE -> EntityDimensions.scalable(2.4F, 1.0F);
            case HAWK -> EntityDimensions.scalable(1.35F, 0.95F);
            case WOOD_GOLEM -> EntityDimensions.scalable(2.4F, 3.0F);
        };
    }

    /** Uniform scale that makes the summon's height match its contract level
     *  (and Sage Mode), without changing its model's proportions. */
    public float progressionScale() {
        // Example: a level-3 TOAD has a target of 2.35 and a natural height of 2.2, giving a scale
        // of about 1.068, or about 1.335 with sage mode.
        int lvl = Math.max(0, Math.min(5, this.getContractLevel()));
        float targetHeight = HEIGHT_BY_LEVEL[lvl];
        float naturalHeight = baseSize(this.getContractType()).height();
        float scale = targetHeight / naturalHeight;
        if (this.isSageSummon()) {
            scale *= 1.25F;
        }
        return scale;
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // Scaling is uniform, so the level-3 toad's hitbox becomes about 2.35 wide and 2.35 tall.
        return baseSize(this.getContractType()).scale(progressionScale());
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    private boolean isOwner(Player player) {
        // If no owner UUID is stored, nobody counts as the owner, so such a hawk cannot be
        // mounted.
        return this.getPersistentData().hasUUID("fantasydnaSummonOwner")
                && this.getPersistentData().getUUID("fantasydnaSummonOwner").equals(player.getUUID());
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the owner of a hawk mounts it; any other player, or any other summon type, gets the
        // default interaction.
        if (this.getContractType() == SummoningContractType.HAWK && this.isOwner(player)) {
            if (!this.level().isClientSide) {
                player.startRiding(this, true);
            }
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }

        return super.mobInteract(player, hand);
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Allows a single passenger, and only when it is the owning player on a hawk.
        return this.getContractType() == SummoningContractType.HAWK
                && this.getPassengers().isEmpty()
                && passenger instanceof Player player
                && this.isOwner(player);
    }

    @Override
    public LivingEntity getControllingPassenger() {
        // Travel uses the first passenger, if it is a living entity, as the steering rider.
        return this.getFirstPassenger() instanceof LivingEntity livingEntity ? livingEntity : null;
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float partialTick) {
        return new Vec3(0.0D, this.hawkSeatHeight(), 0.0D);
    }

    private double hawkSeatHeight() {
        if (this.getContractType() == SummoningContractType.HAWK) {
            // Example: a level-1 hawk has a scale of 1.5/0.95, about 1.579, so the seat sits at
            // 1.7 × 1.579 × 0.61, about 1.64. Other types seat the rider at 72% of their
            // bounding-box height.
            return 1.7D * this.progressionScale() * 0.61D;
        }
        return this.getBbHeight() * 0.72D;
    }

    @Override
    public void travel(Vec3 input) {
        LivingEntity rider = this.getControllingPassenger();
        // Steering applies only to a hawk with a player aboard; otherwise normal AI movement runs.
        if (this.getContractType() == SummoningContractType.HAWK && rider instanceof Player player) {
            // Gravity is turned off again each tick, and fall distance is cleared, so landing
            // after a flight does no damage.
            this.setNoGravity(true);
            this.fallDistance = 0.0F;
            // Yaw moves 22% of the way toward the rider's yaw each tick, and pitch eases toward
            // 35% of the rider's pitch, which smooths turning.
            this.setYRot(Mth.rotLerp(0.22F, this.getYRot(), player.getYRot()));
            this.yBodyRot = this.getYRot();
            this.yHeadRot = this.getYRot();
            this.setXRot(Mth.lerp(0.18F, this.getXRot(), player.getXRot() * 0.35F));

            Vec3 lookDir = player.getLookAngle();
            double forward = player.zza;
            // (-z, 0, x) lies flat and at right angles to the look direction; sideways input is
            // scaled by 0.24.
            Vec3 strafe = new Vec3(-lookDir.z, 0.0D, lookDir.x).normalize().scale(player.xxa * 0.24D);
            // Forward input follows the full look vector, so looking up while moving forward makes
            // the hawk climb.
            Vec3 motion = lookDir.scale(forward * 0.48D).add(strafe);

            // Sneaking sinks the hawk by 0.32 per tick; with no forward input and no sneak,
            // vertical motion is zeroed so it hovers.
            if (player.isShiftKeyDown()) {
                motion = motion.add(0.0D, -0.32D, 0.0D);
            } else if (Math.abs(forward) < 0.01D) {
                motion = new Vec3(motion.x, 0.0D, motion.z);
            }

            // Keeps 35% of the previous velocity; holding forward with a level look settles near
            // 0.48 / 0.65, about 0.74 blocks per tick.
            this.setDeltaMovement(this.getDeltaMovement().scale(0.35D).add(motion));
            this.move(MoverType.SELF, this.getDeltaMovement());
            this.hasImpulse = true;
            // Returning here skips the superclass travel, so vanilla gravity and friction do not
            // act while the hawk is ridden.
            return;
        }

        super.travel(input);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("ContractType", this.getContractType().id());
        tag.putInt("ContractLevel", this.getContractLevel());
        tag.putInt("SummonVariant", this.entityData.get(VARIANT));
        tag.putBoolean("SageSummon", this.isSageSummon());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Type is restored before level because both setters recompute the variant. The saved
        // variant is then applied over the recomputed one, and saves without it keep the computed
        // value.
        this.setContractType(SummoningContractType.byId(tag.getString("ContractType")));
        // A missing level defaults to 1.
        this.setContractLevel(tag.contains("ContractLevel") ? tag.getInt("ContractLevel") : 1);
        if (tag.contains("SummonVariant")) {
            this.entityData.set(VARIANT, tag.getInt("SummonVariant"));
        }
        // Restored last, so the final refresh uses the complete scale including the sage factor.
        this.setSageSummon(tag.getBoolean("SageSummon"));
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return super.getAddEntityPacket(serverEntity);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The countdown runs only on the server; clients read the value through synced entity
        // data.
        if (!this.level().isClientSide) {
            int ticks = this.entityData.get(ATTACK_TICKS);
            if (ticks > 0) {
                this.entityData.set(ATTACK_TICKS, ticks - 1);
            }
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // The swing starts before damage is dealt, so it plays even if the hit fails.
        this.triggerAttackAnimation();
        return super.doHurtTarget(target);
    }

    /** Starts the summon's attack swing (server side). */
    public void triggerAttackAnimation() {
        if (!this.level().isClientSide) {
            // Restarts at full length even in the middle of a swing.
            this.entityData.set(ATTACK_TICKS, ATTACK_LENGTH);
        }
    }
}
