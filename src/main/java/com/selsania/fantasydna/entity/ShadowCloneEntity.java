/*
 * Spawns a mob that mirrors a server player. It copies the player's armor, held items, attack
 * damage and eye and jinchuriki visual state into synced entity data, and client renderers read
 * that state back through the getters. Each server tick it counts down a 35-second life, leashes
 * itself to the owner, retargets toward the owner's fights and may cast a random skill from the
 * owner's loadout, vanishing once the life runs out or the owner is gone. A limbo variant floats
 * without gravity, takes the owner's max health and ignores damage except from a few
 * limbo-reaching sources. The owner is kept both in a field and in synced data, and only owner,
 * life and cooldown go to NBT.
 */
package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.bijuu.JinchurikiForm;
import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.dna.ToggleSkills;
import com.selsania.fantasydna.eye.EyeSlot;
import com.selsania.fantasydna.network.UseSkillPacket;
import com.selsania.fantasydna.registry.ModEntities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ShadowCloneEntity extends PathfinderMob {
    /**
     * Synced so that getOwnerUuid also answers on the client, where the ownerUuid field is never
     * set.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID =
            SynchedEntityData.defineId(ShadowCloneEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    /**
     * Server-side owner copy that is written to NBT; setOwnerUuid updates it together with
     * OWNER_UUID.
     */
    private UUID ownerUuid;
    /**
     * 20 * 35 = 700 ticks, which is 35 seconds at 20 ticks per second; tick pre-decrements it and
     * vanishes the clone once it reaches zero.
     */
    private int lifeTicks = 20 * 35;
    /**
     * Ticks left before another skill cast is allowed; it counts down once per server tick and is
     * reset to 45 only after a successful cast.
     */
    private int skillCooldownTicks;

    private static final EntityDataAccessor<Boolean> LIMBO =
            SynchedEntityData.defineId(ShadowCloneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> JINCHURIKI_ACTIVE =
            SynchedEntityData.defineId(ShadowCloneEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * The bijuu and tail values are clamped to 1..10 and the level to at least 1 before being
     * stored, so renderers never see 0.
     */
    private static final EntityDataAccessor<Integer> JINCHURIKI_BIJUU =
            SynchedEntityData.defineId(ShadowCloneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> JINCHURIKI_TAILS =
            SynchedEntityData.defineId(ShadowCloneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> JINCHURIKI_LEVEL =
            SynchedEntityData.defineId(ShadowCloneEntity.class, EntityDataSerializers.INT);

    /**
     * Used by the registered entity type factory; xpReward 0 means killing a clone gives no
     * experience.
     */
    public ShadowCloneEntity(EntityType<? extends ShadowCloneEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
    }

    /**
     * Owner, position, rotation and loadout are copied here, but adding the entity to the level is
     * left to the caller.
     */
    public ShadowCloneEntity(Level level, ServerPlayer owner) {
        this(ModEntities.SHADOW_CLONE.get(), level);
        setOwnerUuid(owner.getUUID());
        moveTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), owner.getXRot());
        copyLoadout(owner);
    }

    /** Copies the cloned player's equipment and sharingan/mangekyo visual state onto this entity. */
    public void copyLoadout(ServerPlayer owner) {
        // The four armor slots take full copies, with a drop chance of 0 so a dying clone does not
        // drop the duplicated gear.
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            setItemSlot(slot, owner.getItemBySlot(slot).copy());
            setDropChance(slot, 0.0F);
        }
        setLeftHanded(owner.getMainArm() == HumanoidArm.LEFT);
        ItemStack mainHand = owner.getMainHandItem();
        // Held stacks are copied as a single item, so a clone of a player holding 64 blocks
        // carries 1; an empty hand stays empty.
        setItemInHand(InteractionHand.MAIN_HAND, mainHand.isEmpty() ? ItemStack.EMPTY : mainHand.copyWithCount(1));
        ItemStack offHand = owner.getOffhandItem();
        setItemInHand(InteractionHand.OFF_HAND, offHand.isEmpty() ? ItemStack.EMPTY : offHand.copyWithCount(1));
        setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        setDropChance(EquipmentSlot.OFFHAND, 0.0F);
        // Keep the higher of the clone's own base damage and the owner's current attack damage.
        AttributeInstance attackDamage = getAttribute(Attributes.ATTACK_DAMAGE);
        // The attribute can be absent on a mob built without createAttributes, so the owner damage
        // is only applied when it exists.
        if (attackDamage != null) {
            double ownerDamage = owner.getAttributeValue(Attributes.ATTACK_DAMAGE);
            attackDamage.setBaseValue(Math.max(attackDamage.getBaseValue(), ownerDamage));
        }
        Dna.get(owner).ifPresent(dna -> {
            entityData.set(LEFT_EYE, (byte) dna.getLeftEye().ordinal());
            entityData.set(RIGHT_EYE, (byte) dna.getRightEye().ordinal());
            entityData.set(THIRD_EYE, (byte) dna.getThirdEye().ordinal());
            // Packs the eye state into one byte: bit 0 power active, bits 1 to 3 left, right and
            // third eye red, bits 4 to 6 the mangekyo type clamped to 0..7. Example: power on,
            // left eye red, type 3 gives 1 | 2 | 48 = 51. The highest possible value is 127, so
            // the byte never turns negative.
            int flags = (dna.isEyePowerActive() ? 1 : 0)
                    | (dna.isEyeRed(EyeSlot.LEFT) ? 2 : 0)
                    | (dna.isEyeRed(EyeSlot.RIGHT) ? 4 : 0)
                    | (dna.isThirdEyeRed() ? 8 : 0)
                    | (Math.max(0, Math.min(7, dna.getMangekyoType())) << 4);
            entityData.set(EYE_FLAGS, (byte) flags);
            entityData.set(DEFAULT_EYE, (byte) dna.getDefaultEyeType());
            // Clamping to the byte range keeps the cast from wrapping; an offset of 200 is stored
            // as 127, not -56.
            entityData.set(EYE_OFFSET, (byte) Math.max(-128, Math.min(127, dna.getEyeFrameOffset())));
            // tick calls the same method every 5 ticks, so jinchuriki visuals keep following the
            // owner while the eye fields stay as copied here.
            syncJinchurikiVisuals(dna);
        });
    }

    private void syncJinchurikiVisuals(PlayerDna dna) {
        // Tenseigan mode wins and gives 3. Otherwise, only an active jinchuriki in CHAKRA form
        // picks a mode: bijuu 9 gives 1, bijuu 10 gives 2, anything else gives 0.
        entityData.set(CHAKRA_MODE, dna.isTenseiganModeActive() ? 3
                : dna.isJinchurikiActive() && dna.getJinchurikiForm() == JinchurikiForm.CHAKRA
                        ? (dna.getSelectedBijuu() == 9 ? 1 : dna.getSelectedBijuu() == 10 ? 2 : 0) : 0);
        entityData.set(JINCHURIKI_ACTIVE, dna.isJinchurikiActive());
        entityData.set(JINCHURIKI_BIJUU, Math.max(1, Math.min(10, dna.getSelectedBijuu())));
        entityData.set(JINCHURIKI_TAILS, Math.max(1, Math.min(10, dna.getJinchurikiTailCount())));
        entityData.set(JINCHURIKI_LEVEL, Math.max(1, dna.getJinchurikiLevel()));
    }

    private static final EntityDataAccessor<Integer> CHAKRA_MODE =
            SynchedEntityData.defineId(ShadowCloneEntity.class, EntityDataSerializers.INT);

    public String chakraMode() {
        // Turns the synced code back into a name; 0 or any unknown code yields null, meaning no
        // chakra mode.
        return switch (entityData.get(CHAKRA_MODE)) {
            case 1 -> "kurama";
            case 2 -> "juubi";
            case 3 -> "tenseigan";
            default -> null;
        };
    }

    public boolean isJinchurikiVisualActive() {
        // A chakra mode (kurama, juubi, tenseigan) suppresses the plain jinchuriki visual even
        // while JINCHURIKI_ACTIVE is set.
        return entityData.get(JINCHURIKI_ACTIVE) && chakraMode() == null;
    }

    public int getJinchurikiVisualBijuu() {
        return entityData.get(JINCHURIKI_BIJUU);
    }

    public int getJinchurikiVisualTails() {
        return entityData.get(JINCHURIKI_TAILS);
    }

    public int getJinchurikiVisualLevel() {
        return entityData.get(JINCHURIKI_LEVEL);
    }

    private static final EntityDataAccessor<Byte> EYE_OFFSET =
            SynchedEntityData.defineId(ShadowCloneEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> DEFAULT_EYE =
            SynchedEntityData.defineId(ShadowCloneEntity.class, EntityDataSerializers.BYTE);

    private static final EntityDataAccessor<Byte> LEFT_EYE =
            SynchedEntityData.defineId(ShadowCloneEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> RIGHT_EYE =
            SynchedEntityData.defineId(ShadowCloneEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> THIRD_EYE =
            SynchedEntityData.defineId(ShadowCloneEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> EYE_FLAGS =
            SynchedEntityData.defineId(ShadowCloneEntity.class, EntityDataSerializers.BYTE);

    private static SharinganStage stage(byte ordinal) {
        SharinganStage[] values = SharinganStage.values();
        // Masking with 0xFF undoes Java's signed byte, so an ordinal stored as 200 and read back
        // as -56 becomes 200 again; any index past the enum's end falls back to NONE.
        int i = ordinal & 0xFF;
        return i >= 0 && i < values.length ? values[i] : SharinganStage.NONE;
    }

    public SharinganStage getLeftEye() { return stage(entityData.get(LEFT_EYE)); }
    public SharinganStage getRightEye() { return stage(entityData.get(RIGHT_EYE)); }
    public SharinganStage getThirdEye() { return stage(entityData.get(THIRD_EYE)); }
    public boolean isEyePowerActive() { return (entityData.get(EYE_FLAGS) & 1) != 0; }
    public boolean isLeftEyeRed() { return (entityData.get(EYE_FLAGS) & 2) != 0; }
    public boolean isRightEyeRed() { return (entityData.get(EYE_FLAGS) & 4) != 0; }
    public boolean isThirdEyeRed() { return (entityData.get(EYE_FLAGS) & 8) != 0; }
    /**
     * Reads bits 4 to 6 of the flags; a stored 0 is reported as 1. Example: flags 51 gives (51 >>
     * 4) & 7 = 3.
     */
    public int getMangekyoType() { return Math.max(1, (entityData.get(EYE_FLAGS) >> 4) & 7); }
    public int getDefaultEyeType() { return entityData.get(DEFAULT_EYE); }
    public int getEyeFrameOffset() { return entityData.get(EYE_OFFSET); }

    /** Marks this clone as a limbo clone: takes on the owner's max health and armor and floats. */
    public void makeLimbo(ServerPlayer owner) {
        // In limbo, tick makes the clone drift at its target and owner, and hurt rejects most
        // damage.
        entityData.set(LIMBO, true);
        AttributeInstance health = getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            // The base max health is raised before setHealth so the heal is not capped by the old
            // 6-point maximum.
            health.setBaseValue(owner.getMaxHealth());
            setHealth(owner.getMaxHealth());
        }
        AttributeInstance armor = getAttribute(Attributes.ARMOR);
        if (armor != null) {
            // Armor only goes up: an owner with 2 armor leaves the clone's base of 4.
            armor.setBaseValue(Math.max(armor.getBaseValue(), owner.getArmorValue()));
        }
        setNoGravity(true);
        // Copying the loadout again refreshes gear, damage and eye state at the moment the clone
        // becomes limbo.
        copyLoadout(owner);
    }

    /**
     * Stances are kept only in memory; they are neither synced nor saved, so a reloaded clone has
     * none.
     */
    private final Set<String> inheritedStances = new HashSet<>();

    /**
     * Snapshot the stance toggles active on the cloner, to replay on this clone.
     */
    public void inheritStances(PlayerDna dna) {
        // Clearing first makes a repeated call replace the previous snapshot instead of merging
        // into it.
        inheritedStances.clear();
        for (String skillId : ToggleSkills.all()) {
            if (dna.hasUnlockedSkill(skillId)
                    && UseSkillPacket.isToggleActive(dna, skillId)) {
                inheritedStances.add(skillId);
            }
        }
    }

    public boolean hasStance(String skillId) {
        return inheritedStances.contains(skillId);
    }

    public boolean isLimbo() {
        return entityData.get(LIMBO);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // These are the clone's own baselines; copyLoadout raises attack damage to the owner's
        // when higher, and makeLimbo replaces max health and may raise armor.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 6.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.34D)
                .add(Attributes.ATTACK_DAMAGE, 6.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 0.3D)
                .add(Attributes.FOLLOW_RANGE, 28.0D)
                .add(Attributes.ARMOR, 4.0D);
    }

    /**
     * Lower numbers win: floating, then melee with memory of an unseen target, then wandering and
     * looking. The target goals react to attackers, then to the nearest monster, but tick can
     * override their choice every tick.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.25D, true));
        goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 10.0F));
        goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        targetSelector.addGoal(0, new HurtByTargetGoal(this));
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Monster.class, true));
    }

    /**
     * Every accessor this class reads or writes needs a default here; the bijuu, tails and level
     * defaults of 1 match the clamped lower bounds.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(OWNER_UUID, Optional.empty());
        builder.define(LIMBO, false);
        builder.define(EYE_OFFSET, (byte) 0);
        builder.define(DEFAULT_EYE, (byte) 0);
        builder.define(LEFT_EYE, (byte) 0);
        builder.define(RIGHT_EYE, (byte) 0);
        builder.define(THIRD_EYE, (byte) 0);
        builder.define(EYE_FLAGS, (byte) 0);
        builder.define(JINCHURIKI_ACTIVE, false);
        builder.define(JINCHURIKI_BIJUU, 1);
        builder.define(JINCHURIKI_TAILS, 1);
        builder.define(JINCHURIKI_LEVEL, 1);
        builder.define(CHAKRA_MODE, 0);
    }

    /**
     * On the client only a cloud puff every 8 ticks is spawned before returning, so all behaviour
     * below runs on the server.
     */
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            if (tickCount % 8 == 0) {
                level().addParticle(ParticleTypes.CLOUD, getX(), getY() + 1.0D, getZ(), 0.0D, 0.03D, 0.0D);
            }
            return;
        }

        // Pre-decrement: starting from 700, the clone vanishes on its 700th server tick; a saved
        // value of 0 makes it vanish on its first tick after loading.
        if (--lifeTicks <= 0) {
            vanish();
            return;
        }
        if (skillCooldownTicks > 0) {
            skillCooldownTicks--;
        }

        ServerPlayer owner = getOwnerPlayer();
        // getOwnerPlayer returns null for an offline owner, so logging out removes the clone just
        // like the owner's death.
        if (owner == null || !owner.isAlive()) {
            vanish();
            return;
        }

        if (tickCount % 5 == 0) {
            Dna.get(owner).ifPresent(this::syncJinchurikiVisuals);
        }
        // Compared squared: more than 36 blocks (1296 squared) snaps the clone straight to the
        // owner.
        if (distanceToSqr(owner) > 36.0D * 36.0D) {
            teleportTo(owner.getX(), owner.getY(), owner.getZ());
        }
        // A limbo clone does not walk; it drifts straight at a live target that is not yet close.
        if (isLimbo() && getTarget() != null && getTarget().isAlive()
                && distanceToSqr(getTarget()) > 4.0D) {
            // A squared distance above 4 means more than 2 blocks away; the drift aims half a
            // block above the target's feet.
            driftToward(getTarget().position().add(0.0D, 0.5D, 0.0D));
        }

        // A priority target tied to the owner replaces whatever the target goals picked; failing
        // that, a dead target is dropped so the clone falls back to following the owner.
        LivingEntity priorityTarget = choosePriorityTarget(owner);
        if (priorityTarget != null && priorityTarget.isAlive()) {
            setTarget(priorityTarget);
        } else if (getTarget() != null && !getTarget().isAlive()) {
            setTarget(null);
        }

        // The cooldown is only set when a cast succeeds, so a failed attempt is retried on the
        // next tick.
        if (getTarget() == null) {
            moveTowardOwner(owner);
        } else if (skillCooldownTicks <= 0 && useOwnerSkill(owner, getTarget())) {
            // ~2.25s recast.
            skillCooldownTicks = 45;
        }
    }

    /**
     * Walks toward the owner with the navigator, or drifts directly via {@link #driftToward} when in limbo.
     */
    private void moveTowardOwner(ServerPlayer owner) {
        // A squared distance below 5 means within about 2.24 blocks, close enough to stop.
        if (distanceToSqr(owner) < 5.0D) {
            return;
        }
        if (isLimbo()) {
            driftToward(owner.position().add(0.0D, 1.0D, 0.0D));
            return;
        }
        getNavigation().moveTo(owner, 1.15D);
    }

    /**
     * Eases the clone toward the destination by steering its velocity directly.
     */
    private void driftToward(Vec3 destination) {
        Vec3 toward = destination.subtract(position());
        double distance = toward.length();
        // Within 0.6 blocks the velocity is damped to 60% each call, so the clone settles instead
        // of overshooting.
        if (distance < 0.6D) {
            setDeltaMovement(getDeltaMovement().scale(0.6D));
            return;
        }
        // Speed is 0.14 + 0.03 × distance capped at 0.42: 5 blocks gives 0.29, and anything beyond
        // about 9.3 blocks hits the cap.
        Vec3 step = toward.scale(1.0D / distance).scale(Math.min(0.42D, 0.14D + distance * 0.03D));
        // Keeping 55% of the old velocity smooths turns; hasImpulse marks the changed motion for
        // syncing.
        setDeltaMovement(getDeltaMovement().scale(0.55D).add(step));
        hasImpulse = true;
    }

    private boolean useOwnerSkill(ServerPlayer owner, LivingEntity target) {
        return Dna.get(owner).map(dna -> {
            List<String> usable = new ArrayList<>();
            // Loadout slots 0 to 4 are scanned; slot 3 is offered only to limbo clones, and
            // UseSkillPacket.canCloneUseSkill filters the rest by limbo state.
            for (int i = 0; i < 5; i++) {
                String skillId = dna.getLoadoutSkill(i);
                if (skillId != null && !skillId.isBlank() && (isLimbo() || i != 3)
                        && UseSkillPacket.canCloneUseSkill(skillId, isLimbo())) {
                    usable.add(skillId);
                }
            }
            if (usable.isEmpty()) {
                return false;
            }
            // The pick is uniform among usable slots; a skill placed in two slots is twice as
            // likely to be picked.
            String skillId = usable.get(random.nextInt(usable.size()));
            // The result decides whether tick starts the cooldown; an owner without DNA data
            // yields false.
            return UseSkillPacket.castCloneSkill(this, owner, skillId, target, (ServerLevel) level());
        }).orElse(false);
    }

    private LivingEntity choosePriorityTarget(ServerPlayer owner) {
        // Checked in order: the mob the owner last hit, then the mob that last hurt the owner,
        // both only within 30 blocks (900 squared) of the clone.
        LivingEntity fromPlayer = owner.getLastHurtMob();
        if (validOwnedTarget(fromPlayer) && distanceToSqr(fromPlayer) < 30.0D * 30.0D) {
            return fromPlayer;
        }
        LivingEntity revenge = owner.getLastHurtByMob();
        if (validOwnedTarget(revenge) && distanceToSqr(revenge) < 30.0D * 30.0D) {
            return revenge;
        }
        // As a last resort, it takes the first monster found in a 28-block cube around the clone
        // that is targeting the owner or within 10 blocks of them; the list order from the level
        // query decides which one comes first, not its distance.
        return level().getEntitiesOfClass(Monster.class,
                        new AABB(position(), position()).inflate(14.0D),
                        mob -> validOwnedTarget(mob) && (mob.getTarget() == owner || mob.distanceToSqr(owner) < 10.0D * 10.0D))
                .stream().findFirst().orElse(null);
    }

    private boolean validOwnedTarget(LivingEntity entity) {
        // Rules out null, dead, the clone itself and anything OwnedAllyRelations counts as
        // friendly, so the owner and allied clones are never chosen.
        return entity != null && entity.isAlive() && entity != this && !OwnedAllyRelations.areFriendly(this, entity);
    }

    public UUID getOwnerUuid() {
        // The synced value wins; the field is the fallback if the synced data is empty.
        return entityData.get(OWNER_UUID).orElse(ownerUuid);
    }

    public ServerPlayer getOwnerPlayer() {
        UUID uuid = getOwnerUuid();
        // Only resolves on a server level, and getPlayer gives null when the owner is not online.
        if (level() instanceof ServerLevel serverLevel && uuid != null) {
            return serverLevel.getServer().getPlayerList().getPlayer(uuid);
        }
        return null;
    }

    @Override
    public boolean isAlliedTo(Entity entity) {
        // Owner-relationship friendliness is checked before falling back to the default team
        // rules.
        if (OwnedAllyRelations.areFriendly(this, entity)) {
            return true;
        }
        return super.isAlliedTo(entity);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // setTarget and hurt apply the same friendly test, so neither goals nor tick can set a
        // friendly target.
        return !OwnedAllyRelations.areFriendly(this, target) && super.canAttack(target);
    }

    @Override
    public void setTarget(LivingEntity target) {
        // A friendly target is replaced with null rather than ignored, clearing any previous
        // target too.
        super.setTarget(target != null && OwnedAllyRelations.areFriendly(this, target) ? null : target);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Returning false means the hit is rejected, so friendly fire from the owner or allies
        // does nothing.
        if (source.getEntity() != null && isAlliedTo(source.getEntity())) {
            return false;
        }
        // A limbo clone only takes damage from sources that can reach into limbo.
        if (isLimbo() && !reachesLimbo(source)) {
            // For limbo clones this check runs after the ally check, so allied sources stay
            // blocked even if they could reach limbo.
            return false;
        }
        return super.hurt(source, amount);
    }

    /**
     * Kamui vortices, chakra cubes, and players with Kamui active are the only sources that reach a limbo clone.
     */
    private static boolean reachesLimbo(DamageSource source) {
        // Both the direct entity (a projectile or the vortex itself) and the causing entity are
        // checked, so either form of a vortex or cube hit counts.
        Entity direct = source.getDirectEntity();
        if (direct instanceof KamuiVortexEntity || direct instanceof ChakraCubeEntity) {
            return true;
        }
        Entity actor = source.getEntity();
        if (actor instanceof KamuiVortexEntity || actor instanceof ChakraCubeEntity) {
            return true;
        }
        if (actor instanceof ServerPlayer player) {
            // A player counts if the persistent flag is set or their DNA has Kamui toggle or
            // invisible mode on; a player without DNA data does not reach limbo.
            if (player.getPersistentData().getBoolean("fantasydnaKamuiSlActive")) {
                return true;
            }
            return Dna.get(player)
                    .map(dna -> dna.isKamuiToggleActive() || dna.isKamuiInvisibleMode())
                    .orElse(false);
        }
        return false;
    }

    private void vanish() {
        // Effects are sent only from a server level; discard then removes the clone without a
        // death, so nothing is dropped.
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 1.0D, getZ(), 18, 0.35D, 0.6D, 0.35D, 0.04D);
            serverLevel.playSound(null, blockPosition(), SoundEvents.FOX_TELEPORT, SoundSource.PLAYERS, 0.55F, 1.55F);
        }
        discard();
    }

    /**
     * Uses the default spawn packet; clone appearance reaches clients through the synced entity
     * data instead.
     */
    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return super.getAddEntityPacket(serverEntity);
    }

    /**
     * Only owner, remaining life and cooldown are saved; the synced eye, jinchuriki and limbo
     * fields and inherited stances are not written.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerUuid != null) {
            tag.putUUID("Owner", ownerUuid);
        }
        tag.putInt("LifeTicks", lifeTicks);
        tag.putInt("SkillCooldownTicks", skillCooldownTicks);
    }

    /**
     * Missing keys read as 0, so an old tag without LifeTicks gives a clone that vanishes on its
     * first server tick.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) {
            // Restoring through setOwnerUuid refills the synced owner as well, so the client can
            // resolve the owner after loading.
            setOwnerUuid(tag.getUUID("Owner"));
        }
        lifeTicks = tag.getInt("LifeTicks");
        skillCooldownTicks = tag.getInt("SkillCooldownTicks");
    }

    private void setOwnerUuid(UUID uuid) {
        ownerUuid = uuid;
        // A null uuid is stored as an empty Optional, which makes getOwnerUuid fall back to the
        // field, also null.
        entityData.set(OWNER_UUID, Optional.ofNullable(uuid));
    }
}
