/*
 * Defines a hostile boss mob whose behaviour comes from a synced variant. The variant sets base
 * attributes, held gear through a randomly rolled loadout, extra effects on melee hits and a
 * periodic special ability. On each server tick the boss ages out temporary clones, picks a target
 * (following an owning player when tagged with one, or hunting Uchiha when TOBIRAMA) and counts
 * down a shared cooldown. When the cooldown reaches zero, castVariantAbility rolls among that
 * variant's moves, each a private helper that damages, pushes, applies effects or spawns
 * projectiles, clones, meteors or summons. Itachi adds a one-time second wind and genjutsu
 * immunity through hurt and canBeAffected, and variant, loadout and counters are saved to NBT and
 * restored.
 */
package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.core.SoundCompat;
import com.selsania.fantasydna.dna.HiddenMist;
import com.selsania.fantasydna.event.DnaGameplayEvents;
import com.selsania.fantasydna.registry.ModEntities;
import com.selsania.fantasydna.registry.ModGameRules;
import com.selsania.fantasydna.registry.ModSounds;
import com.selsania.fantasydna.registry.ModWorldGen;
import com.selsania.fantasydna.world.ProgressiveCraterManager;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The client sees only the two synced strings, the equipment and the custom name; all targeting
 * and ability logic below returns early or needs a ServerLevel.
 */
public class AnimeBossEntity extends Monster {

    public static final String SYRINGED_BY_TAG = "fantasydnaSyringedBy";

    /** Remaining lifetime in ticks of a temporary boss clone. */
    private static final String BOSS_CLONE_LIFE_TAG = "fantasydnaBossCloneLife";

    /**
     * The variant is synced as its id string and mapped back through AnimeBossVariant.byId on
     * every getVariant call, so the entity never caches the enum itself.
     */
    private static final EntityDataAccessor<String> VARIANT =
            SynchedEntityData.defineId(AnimeBossEntity.class, EntityDataSerializers.STRING);
    /** Rolled loadout name, or "" when the variant uses the default weapon. */
    private static final EntityDataAccessor<String> LOADOUT =
            SynchedEntityData.defineId(AnimeBossEntity.class, EntityDataSerializers.STRING);

    /**
     * Ticks until the next special ability. Starting at 80 delays the first cast by four seconds
     * at 20 ticks per second. tick counts it down and castVariantAbility resets it to a
     * per-variant value.
     */
    private int abilityCooldown = 80;
    /**
     * Counts this Orochimaru's Edo Tensei casts. castVariantAbility stops summoning at 2, and the
     * count is saved, so a reload does not refill it.
     */
    private int orochimaruEdoCasts;
    /** Itachi: set once the 10% HP second wind has fired. */
    private boolean itachiSecondWind;
    /** Set with the second wind; halves Itachi's ability cooldown. */
    private boolean itachiEnraged;
    /**
     * Both counters are decremented only in tickItachiPhase, so they stay frozen for every other
     * variant.
     */
    private int itachiVoiceCooldown;    // anti-spam for the "how much" line
    private int genjutsuImmuneCooldown; // cooldown for the genjutsu immunity line

    public AnimeBossEntity(EntityType<? extends AnimeBossEntity> type, Level level) {
        super(type, level);
        this.xpReward = 90;
    }

    /**
     * refreshVariantAttributes later overwrites health, speed, damage, armor and knockback
     * resistance, so once it has run only attack knockback and follow range keep these values.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 440.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.35D)
                .add(Attributes.ATTACK_DAMAGE, 24.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 1.2D)
                .add(Attributes.FOLLOW_RANGE, 42.0D)
                .add(Attributes.ARMOR, 16.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.45D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // These defaults let getVariant resolve to NARUTO and getLoadout see an empty name before
        // setVariant or a load has run.
        builder.define(VARIANT, AnimeBossVariant.NARUTO.id());
        builder.define(LOADOUT, "");
    }

    public AnimeBossVariant getVariant() {
        return AnimeBossVariant.byId(entityData.get(VARIANT));
    }

    public void setVariant(AnimeBossVariant variant) {
        // The variant is written before refreshVariantAttributes because that method reads it back
        // through getVariant. Swapping the two lines would apply the previous variant's stats.
        entityData.set(VARIANT, variant.id());
        refreshVariantAttributes();
        // Roll a random loadout for this variant; its skin override is resolved via skinName().
        BossLoadout loadout = BossLoadout.random(variant.id(), getRandom());
        // With a loadout both hands are replaced. Without one, only the main hand gets the variant
        // weapon and the off hand keeps whatever it already held.
        if (loadout != null) {
            entityData.set(LOADOUT, loadout.name());
            setItemInHand(InteractionHand.MAIN_HAND, loadout.mainHandStack());
            setItemInHand(InteractionHand.OFF_HAND, loadout.offHandStack());
        } else {
            entityData.set(LOADOUT, "");
            setItemInHand(InteractionHand.MAIN_HAND, variant.heldWeapon());
        }
        // A visible custom name is shown at all times rather than only when looked at, so the
        // variant's display name stays readable in a fight.
        setCustomName(Component.literal(variant.displayName()));
        setCustomNameVisible(true);
    }

    /**
     * Used on load to put a saved loadout back over the one setVariant just rolled. Unlike
     * setVariant, it changes neither the variant nor the attributes.
     */
    private void applyLoadout(BossLoadout loadout) {
        entityData.set(LOADOUT, loadout.name());
        setItemInHand(InteractionHand.MAIN_HAND, loadout.mainHandStack());
        setItemInHand(InteractionHand.OFF_HAND, loadout.offHandStack());
    }

    /** The rolled loadout, or null when the variant's default weapon is used. */
    public BossLoadout getLoadout() {
        return BossLoadout.byName(entityData.get(LOADOUT));
    }

    /** Current skin keyword. Loadouts carry their own override; plain variants resolve by id. */
    public String skinName() {
        BossLoadout loadout = getLoadout();
        return loadout == null ? getVariant().id() : loadout.skinName();
    }

    /**
     * Copies the current variant's health, speed and damage into base attributes. ISSHIKI gets
     * armor 28 and knockback resistance 0.88, MADARA gets 22 and 0.72, and every other variant
     * gets the defaults 16 and 0.45.
     */
    private void refreshVariantAttributes() {
        AnimeBossVariant variant = getVariant();
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(variant.health());
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(variant.speed());
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(variant.damage());
        if (variant == AnimeBossVariant.ISSHIKI) {
            getAttribute(Attributes.ARMOR).setBaseValue(28.0);
            getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(0.88);
        } else if (variant == AnimeBossVariant.MADARA) {
            getAttribute(Attributes.ARMOR).setBaseValue(22.0);
            getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(0.72);
        } else {
            getAttribute(Attributes.ARMOR).setBaseValue(16.0);
            getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(0.45);
        }
        // Health is refilled to the new maximum, so calling this mid-fight is a full heal.
        // readAdditionalSaveData relies on the saved health being read after this runs.
        setHealth(getMaxHealth());
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win. Staying afloat outranks fighting, and the melee goal (speed 1.25,
        // keeps chasing a target it cannot see) outranks wandering and looking around.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.25D, true));
        goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 16.0F));
        goalSelector.addGoal(4, new RandomLookAroundGoal(this));

        // Retaliation is the only target goal. Other targets come from tick (owner or Tobirama
        // logic) or are handed to clones and summons by the boss that spawns them.
        targetSelector.addGoal(0, new HurtByTargetGoal(this));
    }

    @Override
    public void tick() {
        // Everything after this guard is server-only; the client just runs the base entity tick.
        super.tick();
        if (level().isClientSide) {
            return;
        }
        // Clone lifetime counts down once per tick in persistent data. A clone spawned with 180
        // ticks hits 0 on its 180th tick and is discarded in a cloud of particles rather than
        // killed, so die is not called for it.
        if (getPersistentData().contains(BOSS_CLONE_LIFE_TAG)) {
            int cloneLife = getPersistentData().getInt(BOSS_CLONE_LIFE_TAG) - 1;
            getPersistentData().putInt(BOSS_CLONE_LIFE_TAG, cloneLife);
            if (cloneLife <= 0) {
                if (level() instanceof ServerLevel serverLevel) {
                    serverLevel.sendParticles(ParticleTypes.CLOUD,
                            getX(), getY() + 1.0D, getZ(), 35, 0.45D, 0.65D, 0.45D, 0.06D);
                }
                discard();
                return;
            }
        }
        // An owner UUID in persistent data makes the boss follow that player's fights. When the
        // owner has nothing for it, any player target is dropped.
        ServerPlayer edoOwner = getEdoOwner();
        if (edoOwner != null) {
            LivingEntity edoTarget = chooseEdoTarget(edoOwner);
            if (edoTarget != null && edoTarget.isAlive()) {
                setTarget(edoTarget);
            } else if (getTarget() instanceof Player) {
                setTarget(null);
            }
        } else if (getVariant() == AnimeBossVariant.TOBIRAMA) {
            LivingEntity uchihaTarget = chooseTobiramaTarget();
            if (uchihaTarget != null && uchihaTarget.isAlive()) {
                setTarget(uchihaTarget);
            }
        }
        // The cooldown runs down whether or not there is a target, so a boss that finds a target
        // after idling casts at once.
        if (abilityCooldown > 0) {
            abilityCooldown--;
        }
        // Runs before the cast check, so an Itachi that crossed the 10% line since the last tick
        // is already enraged when castVariantAbility sets its halved cooldown.
        tickItachiPhase();
        LivingEntity target = getTarget();
        if (target != null && target.isAlive() && abilityCooldown <= 0) {
            castVariantAbility(target);
        }
        // Ambient enchant particles once a second, every 20 ticks.
        if (tickCount % 20 == 0 && level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.ENCHANT,
                    getX(), getY() + 1.0D, getZ(), 12, 0.45D, 0.6D, 0.45D, 0.04D);
        }
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        ServerPlayer owner = getEdoOwner();
        if (owner != null) {
            if (target == owner || isEdoAlly(target)) {
                return false;
            }
            if (target instanceof Player) {
                return target == owner.getLastHurtMob() || target == owner.getLastHurtByMob();
            }
        }
        return super.canAttack(target);
    }

    /**
     * Keeps the current target while it is still an Uchiha enemy within 48 blocks (tested squared,
     * 2304). Otherwise it takes the closest qualifying player in the bounding box grown by 32,
     * then the closest Uchiha-variant boss in that box.
     */
    private LivingEntity chooseTobiramaTarget() {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        LivingEntity current = getTarget();
        if (isUchihaEnemy(current) && current.isAlive() && distanceToSqr(current) < 48.0D * 48.0D) {
            return current;
        }
        LivingEntity playerTarget = serverLevel.getEntitiesOfClass(Player.class, getBoundingBox().inflate(32.0D), this::isUchihaEnemy)
                .stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
        if (playerTarget != null) {
            return playerTarget;
        }
        return serverLevel.getEntitiesOfClass(AnimeBossEntity.class, getBoundingBox().inflate(32.0D), boss ->
                        boss != this && isUchihaEnemy(boss))
                .stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
    }

    /**
     * Returns true as soon as either eye is at any stage named in the switch. Any other stage
     * falls to the empty default, and the loop moves on to the other eye.
     */
    private static boolean hasSharinganLineEye(PlayerDna data) {
        for (SharinganStage stage : new SharinganStage[]{data.getLeftEye(), data.getRightEye()}) {
            switch (stage) {
                case TOMOE_1, TOMOE_2, TOMOE_3, MANGEKYO, EMS, RINNEGAN, SIX_TOMOE_RINNEGAN, RINNE_SHARINGAN -> {
                    return true;
                }
                default -> {
                }
            }
        }
        return false;
    }

    /**
     * Players count only while their eye power is active and one eye is Sharingan-line; a player
     * without the Dna capability maps to false. Bosses count by variant alone.
     */
    private boolean isUchihaEnemy(Entity entity) {
        if (entity instanceof Player player) {
            return Dna.get(player)
                    .map(data -> data.isEyePowerActive() && hasSharinganLineEye(data))
                    .orElse(false);
        }
        if (entity instanceof AnimeBossEntity boss) {
            return switch (boss.getVariant()) {
                case SASUKE, ITACHI, OBITO, MADARA -> true;
                default -> false;
            };
        }
        return false;
    }

    @Override
    public boolean isAlliedTo(Entity entity) {
        if (isEdoAlly(entity)) {
            return true;
        }
        return super.isAlliedTo(entity);
    }

    /**
     * Another entity is an ally only if it carries the same owner UUID as this boss's online
     * owner. With no owner found, nothing is an ally, not even entities sharing the tag.
     */
    private boolean isEdoAlly(Entity entity) {
        ServerPlayer owner = getEdoOwner();
        if (owner == null) {
            return false;
        }
        if (entity == owner) {
            return true;
        }
        return entity instanceof LivingEntity living
                && living.getPersistentData().hasUUID("fantasydnaEdoOwner")
                && living.getPersistentData().getUUID("fantasydnaEdoOwner").equals(owner.getUUID());
    }

    /**
     * Tries the owner's latest victim, then the owner's latest attacker, each only if alive, not
     * this boss and within 48 blocks. Failing both, it takes the first live non-ally monster
     * within 18 blocks in list order, which is not necessarily the nearest.
     */
    private LivingEntity chooseEdoTarget(ServerPlayer owner) {
        LivingEntity ownerTarget = owner.getLastHurtMob();
        if (ownerTarget != null && ownerTarget.isAlive() && ownerTarget != this
                && distanceToSqr(ownerTarget) < 48.0D * 48.0D) {
            return ownerTarget;
        }
        LivingEntity revengeTarget = owner.getLastHurtByMob();
        if (revengeTarget != null && revengeTarget.isAlive() && revengeTarget != this
                && distanceToSqr(revengeTarget) < 48.0D * 48.0D) {
            return revengeTarget;
        }
        if (level() instanceof ServerLevel serverLevel) {
            return serverLevel.getEntitiesOfClass(Monster.class, getBoundingBox().inflate(18.0D), mob ->
                            mob != this && mob.isAlive() && !isEdoAlly(mob))
                    .stream()
                    .findFirst()
                    .orElse(null);
        }
        return null;
    }

    /**
     * The owner is looked up only among online players. While the owner is offline, or on the
     * client, this returns null and the boss loses its owner-driven behaviour.
     */
    private ServerPlayer getEdoOwner() {
        if (!(level() instanceof ServerLevel serverLevel) || !getPersistentData().hasUUID("fantasydnaEdoOwner")) {
            return null;
        }
        UUID uuid = getPersistentData().getUUID("fantasydnaEdoOwner");
        return serverLevel.getServer().getPlayerList().getPlayer(uuid);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean result = super.doHurtTarget(target);
        if (result && target instanceof LivingEntity living) {
            switch (getVariant()) {
                // Each landed hit removes 80 ticks of air, clamped at zero so the supply never
                // goes negative.
                case KISAME -> living.setAirSupply(Math.max(0, living.getAirSupply() - 80));
                case KRATOS -> living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2));
                case THOR -> {
                    // Clearing the invulnerability frames left by the melee hit lets the extra 5
                    // lightning damage land in the same tick instead of being absorbed.
                    living.invulnerableTime = 0;
                    living.hurt(damageSources().lightningBolt(), 5.0f);
                }
                case ISSHIKI -> {
                    living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 2));
                    // Same reset as THOR, so the 8 magic damage stacks on top of the melee hit.
                    living.invulnerableTime = 0;
                    living.hurt(damageSources().magic(), 8.0f);
                }
                case NEJI -> living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 1));
                case ZABUZA -> living.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0));
                case MINATO, TOBIRAMA -> living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 1));
                default -> {
                }
            }
        }
        return result;
    }

    private void castVariantAbility(LivingEntity target) {
        // A target phased by Kamui cannot be hit, so the boss retries after 20 ticks instead of
        // spending a full cooldown.
        if (DnaGameplayEvents.isKamuiPhased(target)) {
            abilityCooldown = 20;
            return;
        }
        AnimeBossVariant variant = getVariant();
        // The cooldown is set before the move is chosen. MADARA waits 110 ticks, MINATO and
        // TOBIRAMA (through the default branch) 55, and unlisted variants such as NARUTO or ITACHI
        // 95.
        abilityCooldown = switch (variant) {
            case KRATOS, THOR -> 70;
            case PAIN -> 70;
            case MADARA -> 110;
            case OBITO -> 100;
            case ISSHIKI -> 90;
            case MINATO -> 55;
            default -> variant == AnimeBossVariant.TOBIRAMA ? 55 : 95;
        };
        // An enraged Itachi halves this: 95 / 2 = 47 ticks by integer division, never below 35.
        if (itachiEnraged && variant == AnimeBossVariant.ITACHI) {
            abilityCooldown = Math.max(35, abilityCooldown / 2);
        }
        // No distance check guards the cast, so direct moves such as KISAME's and KRATOS's damage
        // the target wherever it stands.
        Vec3 center = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        switch (variant) {
            // Only a non-clone Naruto may spawn clones, with 35% odds, so clones never multiply.
            // The rest splits evenly, giving 35/32.5/32.5 for the original and 50/50 Rasenshuriken
            // or Rasengan for a clone.
            case NARUTO -> {
                if (!isBossClone() && random.nextFloat() < 0.35f) {
                    spawnBossClones(AnimeBossVariant.NARUTO, 20, target, 180, 6.0f);
                } else if (random.nextBoolean()) {
                    throwBossRasenshuriken(target);
                } else {
                    bossRasengan(target, 15.0f);
                }
            }
            case SASUKE -> {
                if (random.nextFloat() < 0.35f) {
                    raijinStrike(target, 17.0f);
                } else if (random.nextBoolean()) {
                    bossAmaterasu(target);
                } else {
                    bossFireball(target, 1.35D);
                }
            }
            // The rolls are nested: 25% genjutsu, then 25% of the remaining 75% (18.75%)
            // Kotoamatsukami, and the last 56.25% split evenly between Amaterasu and fireball.
            case ITACHI -> {
                if (random.nextFloat() < 0.25f) {
                    bossGenjutsu(target);
                } else if (random.nextFloat() < 0.25f) {
                    bossKotoamatsukami(target);
                } else if (random.nextBoolean()) {
                    bossAmaterasu(target);
                } else {
                    bossFireball(target, 1.35D);
                }
            }
            // Half the time this is a Kamui rift on the target. Otherwise the boss takes
            // Resistance at amplifier 4 (level V) for 120 ticks, enough to cancel damage that
            // resistance reduces.
            case OBITO -> {
                if (random.nextBoolean()) {
                    bossKamuiRift(target);
                } else {
                    addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 120, 4));
                    serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL,
                            getX(), getY() + 1.0D, getZ(), 120, 1.2D, 0.8D, 1.2D, 0.18D);
                    play(SoundEvents.ENDERMAN_TELEPORT, 0.55f);
                }
            }
            case KISAME -> {
                target.hurt(damageSources().mobAttack(this), 18.0f);
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 1));
                serverLevel.sendParticles(ParticleTypes.SPLASH,
                        center.x, center.y, center.z, 90, 1.2D, 0.5D, 1.2D, 0.16D);
                play(SoundEvents.PLAYER_SPLASH_HIGH_SPEED, 0.8f);
            }
            case KRATOS -> {
                target.hurt(damageSources().mobAttack(this), 22.0f);
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 3));
                serverLevel.sendParticles(ParticleTypes.SNOWFLAKE,
                        center.x, center.y, center.z, 120, 1.1D, 0.7D, 1.1D, 0.18D);
                play(SoundEvents.GLASS_BREAK, 0.55f);
            }
            case THOR -> {
                // The bolt is spawned without a cause. The 20 magic damage is applied separately,
                // so it lands even when the bolt cannot be created.
                LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level());
                if (bolt != null) {
                    bolt.moveTo(target.position());
                    bolt.setCause(null);
                    level().addFreshEntity(bolt);
                }
                target.hurt(damageSources().magic(), 20.0f);
                play(SoundCompat.ev(SoundEvents.TRIDENT_THUNDER), 0.8f);
            }
            case ISSHIKI -> {
                // Power is 3 to 5 for ISSHIKI. The cumulative thresholds give cubes 30%, Shinra
                // Tensei 22%, Chibaku 21%, its tengai form 17% and Bansho Tenin 10%.
                int level = 3 + random.nextInt(3);
                float roll = random.nextFloat();
                if (roll < 0.30f) {
                    bossKokuganCubes(target);
                } else if (roll < 0.52f) {
                    bossShinraTensei(level);
                } else if (roll < 0.73f) {
                    bossChibakuTensei(target, level, false);
                } else if (roll < 0.90f) {
                    bossChibakuTensei(target, level, true);
                } else {
                    bossBanshoTenin(target);
                }
            }
            case PAIN -> {
                // PAIN uses power 2 or 3: 40% Shinra Tensei, 32% Bansho Tenin and 28% plain
                // Chibaku.
                float roll = random.nextFloat();
                if (roll < 0.40f) {
                    bossShinraTensei(2 + random.nextInt(2));
                } else if (roll < 0.72f) {
                    bossBanshoTenin(target);
                } else {
                    bossChibakuTensei(target, 2 + random.nextInt(2), false);
                }
            }
            case MADARA -> {
                // MADARA uses power 2 to 5: Shinra 25%, plain Chibaku 25%, tengai 22%, Limbo 16%
                // and Bansho Tenin 12%.
                int level = 2 + random.nextInt(4);
                float roll = random.nextFloat();
                if (roll < 0.25f) {
                    bossShinraTensei(level);
                } else if (roll < 0.50f) {
                    bossChibakuTensei(target, level, false);
                } else if (roll < 0.72f) {
                    bossChibakuTensei(target, level, true);
                } else if (roll < 0.88f) {
                    bossLimbo(target);
                } else {
                    bossBanshoTenin(target);
                }
            }
            case OROCHIMARU -> {
                // The count goes up before the cast, so a summon that fails to spawn still uses a
                // charge. After two charges every cast is the snake fireball.
                if (orochimaruEdoCasts < 2 && random.nextFloat() < 0.42f) {
                    orochimaruEdoCasts++;
                    bossEdoTensei(target);
                } else {
                    summonSnakeFireball(target);
                    serverLevel.sendParticles(ParticleTypes.SMOKE,
                            getX(), getY() + 1.0D, getZ(), 55, 0.55D, 0.55D, 0.55D, 0.05D);
                    play(SoundEvents.EVOKER_CAST_SPELL, 0.8f);
                }
            }
            case ZABUZA -> {
                // 55% hidden mist, otherwise a teleport behind the target for a silent kill.
                if (random.nextFloat() < 0.55f) {
                    bossHiddenMist(serverLevel);
                } else {
                    bossSilentKill(target, serverLevel);
                }
            }
            case NEJI -> {
                // NEJI: 30% Eight Trigrams, 25% rotation, 45% single-target strike.
                float roll = random.nextFloat();
                if (roll < 0.30f) {
                    bossEightTrigrams();
                } else if (roll < 0.55f) {
                    bossHyugaRotation();
                } else {
                    bossHyugaStrike(target);
                }
            }
            case MINATO, TOBIRAMA -> {
                // A non-clone TOBIRAMA spawns two clones 25% of the time, and MINATO uses a
                // 16-damage Rasengan half the time. Every other case is a Raijin strike for 19
                // (TOBIRAMA) or 16 (MINATO).
                if (variant == AnimeBossVariant.TOBIRAMA && !isBossClone() && random.nextFloat() < 0.25f) {
                    spawnBossClones(AnimeBossVariant.TOBIRAMA, 2, target, 220, 6.0f);
                } else if (variant == AnimeBossVariant.MINATO && random.nextBoolean()) {
                    bossRasengan(target, 16.0f);
                } else {
                    raijinStrike(target, variant == AnimeBossVariant.TOBIRAMA ? 19.0f : 16.0f);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Passes the boss position, 18.0 and 160 to HiddenMist.unleash, then gives the boss Speed II
     * for the same 160 ticks with its particles hidden.
     */
    private void bossHiddenMist(ServerLevel serverLevel) {
        HiddenMist.unleash(
                serverLevel, this, getX(), getY(), getZ(), 18.0, 160);
        addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 160, 1, false, false));
    }

    private void bossSilentKill(LivingEntity target, ServerLevel serverLevel) {
        // Takes the point 1.2 blocks behind the target's facing but keeps the target's own Y, so
        // the boss lands level with the target.
        Vec3 behind = target.position().subtract(target.getLookAngle().normalize().scale(1.2D));
        teleportTo(behind.x, target.getY(), behind.z);
        lookAt(EntityAnchorArgument.Anchor.EYES, target.position());
        target.hurt(damageSources().mobAttack(this), 20.0f);
        // The frames are reset after the hit, so the next damage from any source lands without
        // waiting out invulnerability.
        target.invulnerableTime = 0;
        serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK,
                target.getX(), target.getY() + 1.0D, target.getZ(), 8, 0.6D, 0.3D, 0.6D, 0.0D);
        serverLevel.sendParticles(ParticleTypes.CLOUD,
                getX(), getY() + 0.8D, getZ(), 40, 0.6D, 0.5D, 0.6D, 0.02D);
        play(SoundEvents.PLAYER_ATTACK_SWEEP, 0.6f);
    }

    /**
     * Uses the same aim as bossFireball at a fixed speed of 1.1 but plays no sound; the OROCHIMARU
     * branch plays the spell sound itself.
     */
    private void summonSnakeFireball(LivingEntity target) {
        Vec3 eye = position().add(0.0D, getBbHeight() * 0.72D, 0.0D);
        Vec3 aim = target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D)
                .subtract(eye)
                .normalize();
        SmallFireball fireball = new SmallFireball(level(), this, aim);
        fireball.setPos(eye.x + aim.x, eye.y, eye.z + aim.z);
        fireball.setDeltaMovement(aim.scale(1.1D));
        level().addFreshEntity(fireball);
    }

    /**
     * Clone status is just the presence of the lifetime tag, so it is kept wherever persistent
     * data is saved with the entity.
     */
    private boolean isBossClone() {
        return getPersistentData().contains(BOSS_CLONE_LIFE_TAG);
    }

    /** Whether this boss is a temporary clone. */
    public boolean isBossCloneEntity() {
        return isBossClone();
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Clones are excluded, so only a real boss death reaches ModWorldGen.onBossDied.
        if (!level().isClientSide && !isBossClone() && level() instanceof ServerLevel serverLevel) {
            ModWorldGen.onBossDied(serverLevel, getVariant());
        }
    }

    /**
     * Places up to 20 clones evenly on a circle of radius 2.2 around the boss; with two clones the
     * angles are 0 and π. Each clone gets the variant's random loadout, the lifetime tag and the
     * caller's target.
     */
    private void spawnBossClones(AnimeBossVariant variant, int count, LivingEntity target, int lifeTicks, float health) {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        int actualCount = Math.min(count, 20);
        for (int i = 0; i < actualCount; i++) {
            AnimeBossEntity clone = ModEntities.ANIME_BOSS.get().create(level());
            if (clone == null) {
                continue;
            }
            clone.setVariant(variant);
            double angle = (Math.PI * 2.0D / actualCount) * i;
            clone.moveTo(getX() + Math.cos(angle) * 2.2D, getY(), getZ() + Math.sin(angle) * 2.2D,
                    getYRot(), getXRot());
            clone.getPersistentData().putInt(BOSS_CLONE_LIFE_TAG, lifeTicks);
            // Health is forced after setVariant, which had raised it to the variant's full
            // maximum, so NARUTO and TOBIRAMA clones end with 6 HP.
            clone.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
            clone.setHealth(health);
            clone.setTarget(target);
            serverLevel.addFreshEntity(clone);
            serverLevel.sendParticles(ParticleTypes.POOF,
                    clone.getX(), clone.getY() + 0.9D, clone.getZ(), 18, 0.35D, 0.45D, 0.35D, 0.04D);
        }
        play(SoundEvents.FOX_TELEPORT, 1.35f);
    }

    /**
     * Magic damage plus Slowness II for 45 ticks, then a push away from the boss of 1.8
     * horizontally and 0.55 upward. When the two are within 0.1 blocks, the boss's look direction
     * replaces the push direction.
     */
    private void bossRasengan(LivingEntity target, float damage) {
        Vec3 center = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
        target.hurt(damageSources().magic(), damage);
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 45, 1));
        Vec3 push = target.position().subtract(position());
        if (push.lengthSqr() < 0.01D) {
            push = getLookAngle();
        }
        push = push.normalize().scale(1.8D);
        target.push(push.x, 0.55D, push.z);
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.CLOUD,
                    center.x, center.y, center.z, 75, 0.8D, 0.55D, 0.8D, 0.15D);
            serverLevel.sendParticles(ParticleTypes.END_ROD,
                    center.x, center.y, center.z, 55, 0.55D, 0.4D, 0.55D, 0.12D);
        }
        play(SoundCompat.ev(SoundEvents.TRIDENT_RIPTIDE_2), 1.45f);
    }

    private void throwBossRasenshuriken(LivingEntity target) {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Aims from the boss's mid-height to the target's. The projectile starts one block out
        // along that line at 0.6 of the boss height and moves at 1.4 per tick.
        Vec3 look = target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D)
                .subtract(position().add(0.0D, getBbHeight() * 0.55D, 0.0D))
                .normalize();
        RasenshurikenEntity projectile = new RasenshurikenEntity(level(), this);
        projectile.setPos(getX() + look.x * 1.0D, getY() + getBbHeight() * 0.6D, getZ() + look.z * 1.0D);
        projectile.setDeltaMovement(look.scale(1.4D));
        level().addFreshEntity(projectile);
        serverLevel.sendParticles(ParticleTypes.SNOWFLAKE,
                projectile.getX(), projectile.getY(), projectile.getZ(), 45, 0.35D, 0.35D, 0.35D, 0.12D);
        play(SoundCompat.ev(SoundEvents.TRIDENT_THROW), 1.6f);
    }

    private void raijinStrike(LivingEntity target, float damage) {
        // getLookAngle is already unit length, so the boss lands 1.4 blocks behind the target's
        // facing.
        Vec3 behind = target.position().subtract(target.getLookAngle().scale(1.4D));
        teleportTo(behind.x, target.getY(), behind.z);
        target.hurt(damageSources().magic(), damage);
        // The push is measured after the teleport, so it drives the target away from the boss's
        // new spot behind it, forward along the target's own facing.
        Vec3 push = target.position().subtract(position());
        if (push.lengthSqr() < 0.01D) {
            push = getLookAngle();
        }
        push = push.normalize().scale(1.9D);
        target.push(push.x, 0.35D, push.z);
        if (level() instanceof ServerLevel serverLevel) {
            Vec3 center = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
            serverLevel.sendParticles(ParticleTypes.END_ROD,
                    center.x, center.y, center.z, 65, 0.55D, 0.45D, 0.55D, 0.12D);
            serverLevel.sendParticles(ParticleTypes.CLOUD,
                    center.x, center.y, center.z, 90, 0.8D, 0.5D, 0.8D, 0.14D);
        }
        play(SoundEvents.ENDERMAN_TELEPORT, 1.8f);
    }

    private void bossFireball(LivingEntity target, double speed) {
        // Aims from 0.72 of the boss height toward 0.55 of the target height. The fireball starts
        // one block ahead horizontally at eye height and travels at the given speed.
        Vec3 eye = position().add(0.0D, getBbHeight() * 0.72D, 0.0D);
        Vec3 aim = target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D)
                .subtract(eye)
                .normalize();
        SmallFireball fireball = new SmallFireball(level(), this, aim);
        fireball.setPos(eye.x + aim.x, eye.y, eye.z + aim.z);
        fireball.setDeltaMovement(aim.scale(speed));
        level().addFreshEntity(fireball);
        play(SoundEvents.BLAZE_SHOOT, 0.85f);
    }

    private void bossAmaterasu(LivingEntity target) {
        // The burning itself is done by DnaGameplayEvents.igniteAmaterasu; this method only adds
        // ink particles and a sound.
        DnaGameplayEvents.igniteAmaterasu(target, this);
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SQUID_INK,
                    target.getX(), target.getY() + target.getBbHeight() * 0.5D, target.getZ(),
                    55, 0.7D, 0.5D, 0.7D, 0.04D);
        }
        play(SoundEvents.FIRECHARGE_USE, 0.55f);
    }

    private void bossGenjutsu(LivingEntity target) {
        target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 90, 0));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 1));
        if (target instanceof ServerPlayer player) {
            Dna.get(player).ifPresent(data -> data.activateGenjutsuNull(20));
        }
        play(SoundEvents.ILLUSIONER_CAST_SPELL, 0.75f);
    }

    private void bossKotoamatsukami(LivingEntity target) {
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 70, 5));
        target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 120, 0));
        target.hurt(damageSources().magic(), 8.0f);
        play(SoundEvents.ILLUSIONER_MIRROR_MOVE, 0.75f);
    }

    private void bossKamuiRift(LivingEntity target) {
        Vec3 center = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 90, 4));
        target.hurt(damageSources().magic(), 18.0f);
        // Pulls the target toward the boss at strength 1.0 with a small lift. The pull is skipped
        // when the two overlap, since a near-zero vector has no usable direction.
        Vec3 pull = position().subtract(target.position());
        if (pull.lengthSqr() > 0.01D) {
            pull = pull.normalize().scale(1.0D);
            target.push(pull.x, 0.10D, pull.z);
        }
        if (level() instanceof ServerLevel serverLevel) {
            // Leaves a Kamui vortex entity at the target's midpoint, built with 2.6 as its float
            // argument.
            serverLevel.addFreshEntity(new KamuiVortexEntity(level(), center, 2.6f));
            serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL,
                    center.x, center.y, center.z, 120, 1.0D, 0.7D, 1.0D, 0.18D);
            serverLevel.sendParticles(ParticleTypes.SQUID_INK,
                    center.x, center.y, center.z, 45, 0.85D, 0.45D, 0.85D, 0.05D);
        }
        play(SoundEvents.ENDERMAN_TELEPORT, 0.55f);
    }

    private void bossShinraTensei(int power) {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Power is clamped to 2..5 and maps to a radius of 8.5, 12, 17 or 23 and damage of 12 +
        // 7p. For example, power 3 gives a 12-block reach and 33 damage.
        int p = Math.max(2, Math.min(5, power));
        double radius = switch (p) {
            case 3 -> 12.0D;
            case 4 -> 17.0D;
            case 5 -> 23.0D;
            default -> 8.5D;
        };
        float damage = 12.0f + p * 7.0f;
        // The reach is a box, the bounding box grown by the radius, not a sphere. Kamui-phased
        // entities and owner-tag allies are skipped.
        for (Entity entity : serverLevel.getEntities(this, getBoundingBox().inflate(radius), e -> e.isAlive() && e != this && !DnaGameplayEvents.isKamuiPhased(e) && !isEdoAlly(e))) {
            // Projectiles inside the blast are removed outright rather than pushed.
            if (entity instanceof Projectile projectile) {
                projectile.discard();
            } else if (entity instanceof LivingEntity nearby) {
                Vec3 push = nearby.position().subtract(position());
                if (push.lengthSqr() > 0.01D) {
                    push = push.normalize().scale(2.55D);
                    nearby.push(push.x, 0.75D, push.z);
                }
                nearby.hurt(damageSources().magic(), damage);
            }
        }
        serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                getX(), getY() + 0.8D, getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        serverLevel.sendParticles(ParticleTypes.CLOUD,
                getX(), getY() + 0.8D, getZ(), 120 + p * 45, radius * 0.6D, radius * 0.25D, radius * 0.6D, 0.16D);
        if (serverLevel.getGameRules().getBoolean(ModGameRules.DNA_GRIEFING)) {
            // Blocks are broken only with the griefing gamerule on. The sphere radius is the
            // radius minus 2 with a floor of 5: power 2 truncates 8.5 to 8 and gives 6, power 5
            // gives 21. 50 + 22p is passed as the next argument.
            ProgressiveCraterManager.startSphere(serverLevel, blockPosition(), Math.max(5, (int) radius - 2), 50 + p * 22, null);
        }
        play(SoundEvents.WARDEN_SONIC_BOOM, 0.85f);
    }

    private void bossBanshoTenin(LivingEntity target) {
        // Pulls the target toward the boss at 2.4 plus 0.55 up. The fallback vector points
        // straight up, so after normalizing it has no horizontal part and only the fixed lift
        // applies.
        Vec3 pull = position().subtract(target.position());
        if (pull.lengthSqr() < 0.01D) {
            pull = new Vec3(0.0D, 0.2D, 0.0D);
        }
        pull = pull.normalize().scale(2.4D);
        target.push(pull.x, 0.55D, pull.z);
        target.hurt(damageSources().magic(), 10.0f);
        play(SoundEvents.ENDERMAN_TELEPORT, 0.55f);
    }

    private void bossChibakuTensei(LivingEntity target, int power, boolean tengai) {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Finds the ground under the target, ignoring leaves, and puts the sky point at that
        // surface plus desiredAltitude(power), capped 14 blocks below the build limit.
        BlockPos surface = serverLevel.getHeightmapPos(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, target.blockPosition());
        double skyY = Math.min(
                serverLevel.getMaxBuildHeight() - 14.0D,
                surface.getY() + ChibakuMeteorEntity.desiredAltitude(power));
        Vec3 center = new Vec3(target.getX(), skyY, target.getZ());
        // The tengai form is built at the sky point through ChibakuMeteorEntity.tengai. The plain
        // form gets a point 3 blocks above the surface plus the sky height.
        ChibakuMeteorEntity meteor = tengai
                ? ChibakuMeteorEntity.tengai(serverLevel, center, power, this)
                : new ChibakuMeteorEntity(serverLevel,
                new Vec3(target.getX(), surface.getY() + 3.0D, target.getZ()),
                skyY, power, true, this);
        serverLevel.addFreshEntity(meteor);
        // Only the plain form lifts and roots the target (Levitation III, Slowness VI). A
        // Kamui-phased target is spared these effects, but the meteor still spawns.
        if (!tengai && !DnaGameplayEvents.isKamuiPhased(target)) {
            target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 100, 2));
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 140, 5));
        }
        serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL,
                center.x, center.y, center.z, 160 + power * 30, 3.0D, 1.5D, 3.0D, 0.16D);
        play(SoundEvents.WITHER_SPAWN, 1.6f);
    }

    private void bossKokuganCubes(LivingEntity target) {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Three cubes fan out: i = -1, 0, 1 shift the aim sideways by ±0.08 and lift the outer two
        // by 0.04, with spawn points offset to match. Each direction is renormalized to speed 0.72
        // and configured with the boss's UUID and 18.0.
        Vec3 origin = position().add(0.0D, getBbHeight() * 0.7D, 0.0D);
        Vec3 aim = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D)
                .subtract(origin).normalize();
        for (int i = -1; i <= 1; i++) {
            Vec3 velocity = aim.add(i * 0.08D, 0.04D * Math.abs(i), -i * 0.08D).normalize().scale(0.72D);
            serverLevel.addFreshEntity(new ChakraCubeEntity(serverLevel,
                    origin.add(i * 0.7D, 0.3D, -i * 0.4D), 3.2f, false)
                    .config(getUUID(), 18.0f, velocity));
        }
        serverLevel.sendParticles(ParticleTypes.CRIMSON_SPORE,
                origin.x, origin.y, origin.z, 80, 0.8D, 0.6D, 0.8D, 0.06D);
        play(SoundEvents.EVOKER_CAST_SPELL, 0.55f);
    }

    private void bossLimbo(LivingEntity target) {
        // Clones cannot cast Limbo, so the invisible Madara clones never spawn more clones; a
        // clone that rolls Limbo simply does nothing this cooldown.
        if (!(level() instanceof ServerLevel serverLevel) || isBossClone()) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            AnimeBossEntity clone = ModEntities.ANIME_BOSS.get().create(level());
            if (clone == null) {
                continue;
            }
            clone.setVariant(AnimeBossVariant.MADARA);
            // Places two clones on opposite sides of the target, at angles 0 and π each nudged by
            // up to 0.5 radians, 3 blocks out.
            double angle = i * Math.PI + random.nextDouble() * 0.5D;
            clone.moveTo(target.getX() + Math.cos(angle) * 3.0D, target.getY(),
                    target.getZ() + Math.sin(angle) * 3.0D, getYRot(), 0.0f);
            clone.getPersistentData().putInt(BOSS_CLONE_LIFE_TAG, 160);
            clone.getAttribute(Attributes.MAX_HEALTH).setBaseValue(42.0);
            clone.setHealth(42.0f);
            // The clones are invisible, have 42 HP and last 160 ticks through the same lifetime
            // tag that tick counts down.
            clone.setInvisible(true);
            clone.setTarget(target);
            serverLevel.addFreshEntity(clone);
            serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL,
                    clone.getX(), clone.getY() + 1.0D, clone.getZ(), 45, 0.4D, 0.8D, 0.4D, 0.08D);
        }
        play(SoundEvents.ENDERMAN_TELEPORT, 0.45f);
    }

    private void bossHyugaStrike(LivingEntity target) {
        // Drains either 20 or 50 mana at even odds through DnaGameplayEvents, then deals 14 damage
        // and applies Weakness III.
        DnaGameplayEvents.drainTargetMana(target, random.nextBoolean() ? 20 : 50);
        target.hurt(damageSources().mobAttack(this), 14.0f);
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 90, 2));
        play(SoundEvents.PLAYER_ATTACK_SWEEP, 1.7f);
    }

    private void bossHyugaRotation() {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // The selection excludes only the boss itself and dead entities in the box grown by 4.
        // Each one loses 20 mana, takes 8 damage and is pushed outward at 1.4.
        for (LivingEntity target : serverLevel.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(4.0D), e -> e != this && e.isAlive())) {
            DnaGameplayEvents.drainTargetMana(target, 20);
            Vec3 push = target.position().subtract(position());
            if (push.lengthSqr() < 0.01D) {
                push = getLookAngle();
            }
            push = push.normalize().scale(1.4D);
            target.hurt(damageSources().mobAttack(this), 8.0f);
            target.push(push.x, 0.35D, push.z);
        }
        serverLevel.sendParticles(ParticleTypes.CLOUD,
                getX(), getY() + 0.9D, getZ(), 110, 2.2D, 0.45D, 2.2D, 0.18D);
        play(SoundCompat.ev(SoundEvents.TRIDENT_RIPTIDE_1), 1.7f);
    }

    private void bossEightTrigrams() {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // The selection excludes only the boss itself and dead entities in the box grown by 5.5.
        // Each one loses 50 mana, takes 20 damage and gets Slowness III and Weakness III.
        for (LivingEntity target : serverLevel.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(5.5D), e -> e != this && e.isAlive())) {
            DnaGameplayEvents.drainTargetMana(target, 50);
            target.hurt(damageSources().mobAttack(this), 20.0f);
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 140, 2));
        }
        serverLevel.sendParticles(ParticleTypes.CLOUD,
                getX(), getY() + 0.9D, getZ(), 220, 3.0D, 0.45D, 3.0D, 0.2D);
        serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK,
                getX(), getY() + 1.0D, getZ(), 16, 2.0D, 0.35D, 2.0D, 0.0D);
        play(SoundEvents.PLAYER_ATTACK_SWEEP, 1.9f);
    }

    /** Naruto bosses are immune to Rasengan. */
    public static boolean isRasenganImmune(Entity entity) {
        return entity instanceof AnimeBossEntity boss
                && boss.getVariant() == AnimeBossVariant.NARUTO;
    }

    private void bossEdoTensei(LivingEntity target) {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // 10% gives a random rare boss, 60% an iron golem or rogue ninja, and 30% a wither or
        // warden, each pair at even odds.
        float roll = random.nextFloat();
        Entity summoned;
        if (roll < 0.10f) {
            AnimeBossEntity boss = ModEntities.ANIME_BOSS.get().create(level());
            if (boss == null) {
                return;
            }
            AnimeBossVariant[] rare = {
                    AnimeBossVariant.MADARA, AnimeBossVariant.PAIN,
                    AnimeBossVariant.ITACHI, AnimeBossVariant.OBITO
            };
            boss.setVariant(rare[random.nextInt(rare.length)]);
            summoned = boss;
        } else if (roll < 0.70f) {
            summoned = random.nextBoolean()
                    ? EntityType.IRON_GOLEM.create(level())
                    : ModEntities.ROGUE_NINJA.get().create(level());
        } else {
            summoned = random.nextBoolean()
                    ? EntityType.WITHER.create(level())
                    : EntityType.WARDEN.create(level());
        }
        if (summoned == null) {
            return;
        }
        // The summon is placed within 1.5 blocks of the boss on each horizontal axis.
        summoned.moveTo(getX() + random.nextDouble() * 3.0D - 1.5D, getY(),
                getZ() + random.nextDouble() * 3.0D - 1.5D, getYRot(), 0.0f);
        // The summon gets a value of 900 under fantasydnaEdoLife and this boss's UUID under
        // fantasydnaBossAllyOf. It gets no fantasydnaEdoOwner tag, so isEdoAlly and the owner
        // logic in tick do not apply to it.
        summoned.getPersistentData().putInt("fantasydnaEdoLife", 900);
        summoned.getPersistentData().putUUID("fantasydnaBossAllyOf", getUUID());
        if (summoned instanceof Mob mob) {
            // Falls back to the boss's own target when the given one is null or is the boss
            // itself.
            mob.setTarget(target != null && target != this ? target : getTarget());
        }
        serverLevel.addFreshEntity(summoned);
        serverLevel.sendParticles(ParticleTypes.SOUL,
                summoned.getX(), summoned.getY() + 1.0D, summoned.getZ(), 100, 1.0D, 0.8D, 1.0D, 0.08D);
        play(SoundEvents.WITHER_SPAWN, 1.8f);
    }

    /**
     * Ability sounds play at volume 0.85 in the hostile category. Passing a null player means the
     * sound is not skipped for anyone nearby.
     */
    private void play(SoundEvent sound, float pitch) {
        level().playSound(null, blockPosition(), sound, SoundSource.HOSTILE, 0.85f, pitch);
    }

    // --- Itachi: second wind phase, voice lines, genjutsu immunity ---

    /** Voice line played at volume 3. */
    private void playVoice(SoundEvent sound) {
        level().playSound(null, blockPosition(), sound, SoundSource.HOSTILE, 3.0f, 1.0f);
    }

    private void tickItachiPhase() {
        if (getVariant() != AnimeBossVariant.ITACHI) {
            return;
        }
        // These cooldowns run down only while the variant is ITACHI.
        if (itachiVoiceCooldown > 0) itachiVoiceCooldown--;
        if (genjutsuImmuneCooldown > 0) genjutsuImmuneCooldown--;

        // Second wind at 10% HP: voice line and a full heal.
        if (!itachiSecondWind && getHealth() > 0.0F && getHealth() <= getMaxHealth() * 0.10F) {
            triggerItachiSecondWind();
        }
    }

    /**
     * Fires at most once per boss, because itachiSecondWind is saved. It gives a full heal,
     * particle-free Resistance III for 60 ticks, the enrage that shortens ability cooldowns, a
     * loud voice line and flame bursts.
     */
    private void triggerItachiSecondWind() {
        itachiSecondWind = true;
        itachiEnraged = true;
        setHealth(getMaxHealth());
        addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 2, false, false));
        playVoice(ModSounds.ITACHI_GENJUTSU.get());
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.FLAME, getX(), getY() + 1.2D, getZ(), 120, 0.8D, 1.2D, 0.8D, 0.05D);
            sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, getX(), getY() + 1.2D, getZ(), 80, 0.7D, 1.0D, 0.7D, 0.05D);
        }
    }

    /** Genjutsu is useless against Itachi — every genjutsu effect simply fails. */
    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // Covers CONFUSION, BLINDNESS, GLOWING and DARKNESS from any source, including another
        // boss's bossGenjutsu. The voice line plays only on the server and at most once per 80
        // ticks.
        if (getVariant() == AnimeBossVariant.ITACHI && isGenjutsuEffect(effect.getEffect().value())) {
            if (!level().isClientSide && genjutsuImmuneCooldown <= 0) {
                playVoice(ModSounds.ITACHI_GENJUTSU_IMMUNE.get());
                genjutsuImmuneCooldown = 80;
            }
            return false;
        }
        return super.canBeAffected(effect);
    }

    private static boolean isGenjutsuEffect(MobEffect effect) {
        return effect == MobEffects.CONFUSION.value()
                || effect == MobEffects.BLINDNESS.value()
                || effect == MobEffects.GLOWING.value()
                || effect == MobEffects.DARKNESS.value();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (getVariant() == AnimeBossVariant.ITACHI && !level().isClientSide) {
            // Second wind trigger (not for damage that bypasses invulnerability).
            if (!itachiSecondWind && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                    && getHealth() - amount <= getMaxHealth() * 0.10F) {
                // A hit that would leave 10% or less is cancelled by returning false and becomes
                // the second wind. With 400 max HP the threshold is 40, so at 50 HP a 15-damage
                // hit (50 - 15 = 35) heals to 400 instead. Damage that bypasses invulnerability is
                // left to tickItachiPhase on the next tick if the boss survives.
                triggerItachiSecondWind();
                return false;
            }
            // "How much?" when an Uchiha-DNA player lands a hit (anti-spam).
            if (itachiVoiceCooldown <= 0 && source.getEntity() instanceof Player attacker
                    && Dna.get(attacker).map(d -> d.hasUchihaDna()).orElse(false)) {
                // Plays before super.hurt, so the line sounds even when armor or invulnerability
                // then blocks the damage.
                playVoice(ModSounds.ITACHI_HOW_MUCH.get());
                itachiVoiceCooldown = 200;
            }
        }
        return super.hurt(source, amount);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // itachiEnraged is not written; loading rebuilds it from itachiSecondWind.
        super.addAdditionalSaveData(tag);
        tag.putString("variant", getVariant().id());
        BossLoadout saved = getLoadout();
        // No loadout key is written for a boss using the variant's default weapon.
        if (saved != null) {
            tag.putString("loadout", saved.name());
        }
        tag.putInt("abilityCooldown", abilityCooldown);
        tag.putInt("orochimaruEdoCasts", orochimaruEdoCasts);
        tag.putBoolean("itachiSecondWind", itachiSecondWind);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // setVariant rolls a random loadout and resets the variant attributes and health, so it runs
        // before the saved state is read and the saved health wins. A saved loadout is then
        // reapplied below so the entity keeps its saved gear and skin.
        setVariant(AnimeBossVariant.byId(tag.getString("variant")));
        super.readAdditionalSaveData(tag);
        // super.readAdditionalSaveData has already restored the saved hand items over the rolled
        // ones. A stored loadout then resets both hands to its stacks. Otherwise only the rolled
        // name is cleared, so skinName falls back to the variant id.
        BossLoadout stored = BossLoadout.byName(tag.getString("loadout"));
        if (stored != null) {
            applyLoadout(stored);
        } else {
            entityData.set(LOADOUT, "");
        }
        // Missing keys read as 0 or false, so a tag without them casts at once and starts with no
        // summons used and no second wind.
        abilityCooldown = tag.getInt("abilityCooldown");
        orochimaruEdoCasts = tag.getInt("orochimaruEdoCasts");
        itachiSecondWind = tag.getBoolean("itachiSecondWind");
        itachiEnraged = itachiSecondWind; // re-enrage a saved Itachi
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType reason, @Nullable SpawnGroupData spawnData) {
        // Reapplies the variant stats for natural or command spawns and marks the boss as required
        // to persist, so the despawn check does not remove it.
        refreshVariantAttributes();
        setPersistenceRequired();
        return super.finalizeSpawn(level, difficulty, reason, spawnData);
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return super.getAddEntityPacket(serverEntity);
    }
}
