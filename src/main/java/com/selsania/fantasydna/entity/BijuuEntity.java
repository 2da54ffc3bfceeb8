/*
 * Defines a boss mob whose synced tail count picks its stats, hitbox size, movement mode and
 * animations. On the server, aiStep updates a boss bar, plays periodic roars and runs two attacks,
 * a charged bomb projectile and a straight-line dash, each with its own cooldown. Clients receive
 * only the synced type and rebuild their dimensions from it. Until setBijuuType runs, the entity
 * keeps the synced default of 1 and the generic attributes from createAttributes.
 * beginAnimatedDespawn freezes the mob and removes it after a short countdown.
 */
package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.bijuu.BijuuSize;
import com.selsania.fantasydna.bijuu.BijuuType;
import com.selsania.fantasydna.event.DnaGameplayEvents;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class BijuuEntity extends PathfinderMob implements GeoEntity
{
    /**
     * Tail count synced to clients; getBijuuType maps it to a BijuuType through byTails.
     */
    private static final EntityDataAccessor<Integer> TYPE = SynchedEntityData.defineId(BijuuEntity.class, EntityDataSerializers.INT);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * -1 means no despawn is pending; any value of 0 or more blocks battle arts, hurt animations
     * and a second despawn request.
     */
    private int despawnTicks = -1;
    /**
     * Ticks until the next bomb may start; starting at 400 keeps a fresh mob from bombing in its
     * first 400 ticks.
     */
    private int bombCooldown = 400;
    /**
     * Ticks left in the current bomb charge; the bomb fires on the tick this reaches zero.
     */
    private int bombCharge;
    private int dashCooldown = 100;
    private int dashTicks;
    private Vec3 dashMotion = Vec3.ZERO;
    /**
     * Entity ids already struck in the current dash, so each victim is hit at most once per dash;
     * cleared when a new dash begins.
     */
    private final Set<Integer> dashHits = new HashSet<>();
    /**
     * Shown to every player tracking this mob; setBijuuType replaces the placeholder title with
     * the type's display name.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(Component.literal("Tailed Beast"), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);

    public BijuuEntity(EntityType<? extends BijuuEntity> type, Level level)
    {
        super(type, level);
        xpReward = 100;
    }

    /**
     * applyTypeAttributes later overwrites max health, damage, armor and movement speed per type;
     * follow range is never overwritten, and flying speed is overwritten only for CHOMEI.
     */
    public static AttributeSupplier.Builder createAttributes()
    {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 800.0D)
                .add(Attributes.ATTACK_DAMAGE, 38.0D)
                .add(Attributes.ARMOR, 18.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.27D)
                .add(Attributes.FLYING_SPEED, 0.27D)
                .add(Attributes.FOLLOW_RANGE, 96.0D);
    }

    @Override
    protected void registerGoals()
    {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1D, true));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.75D));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 32.0F));
        // Only retaliation picks a target here, so battle arts run only after something has hurt
        // the mob.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder)
    {
        super.defineSynchedData(builder);
        // A fresh entity reports one tail until setBijuuType is called.
        builder.define(TYPE, 1);
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer)
    {
        // Distance never despawns this mob, and requiresCustomPersistence keeps it saved with the
        // chunk.
        return false;
    }

    @Override
    public boolean requiresCustomPersistence()
    {
        return true;
    }

    public BijuuType getBijuuType()
    {
        return BijuuType.byTails(entityData.get(TYPE));
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key)
    {
        super.onSyncedDataUpdated(key);
        // Clients only get the synced type, so dimensions are rebuilt whenever it changes.
        if (TYPE.equals(key))
        {
            refreshDimensions();
        }
    }

    /**
     * Order matters: the synced value is set first, so applyTypeAttributes and refreshDimensions
     * see the new type. CHOMEI gets flying control, flying navigation and no gravity; every other
     * type goes back to ground movement.
     */
    public void setBijuuType(BijuuType type)
    {
        entityData.set(TYPE, type.tails());
        bossBar.setName(Component.literal(type.displayName()));
        applyTypeAttributes(type);
        if (type == BijuuType.CHOMEI)
        {
            moveControl = new FlyingMoveControl(this, 16, true);
            navigation = new FlyingPathNavigation(this, level());
            setNoGravity(true);
        }
        else
        {
            moveControl = new MoveControl(this);
            navigation = new GroundPathNavigation(this, level());
            setNoGravity(false);
        }
        refreshDimensions();
    }

    private void applyTypeAttributes(BijuuType type)
    {
        // Each row is max health, attack damage, armor and movement speed. The switch expression
        // has no default, so it must cover every BijuuType constant.
        double[] values = switch (type)
        {
            case SHUKAKU -> new double[]{900.0D, 45.0D, 22.0D, 0.28D};
            case MATATABI -> new double[]{800.0D, 48.0D, 18.0D, 0.38D};
            case ISOBU -> new double[]{1200.0D, 42.0D, 34.0D, 0.2D};
            case SON_GOKU -> new double[]{1200.0D, 60.0D, 26.0D, 0.3D};
            case KOKUO -> new double[]{1050.0D, 50.0D, 24.0D, 0.4D};
            case SAIKEN -> new double[]{1250.0D, 44.0D, 30.0D, 0.18D};
            case CHOMEI -> new double[]{950.0D, 52.0D, 22.0D, 0.36D};
            case GYUKI -> new double[]{1500.0D, 70.0D, 32.0D, 0.25D};
            case KURAMA -> new double[]{1800.0D, 78.0D, 34.0D, 0.35D};
            case TEN_TAILS -> new double[]{2600.0D, 100.0D, 40.0D, 0.20D};
        };
        // The health fraction is taken before max health changes, so switching keeps it; e.g.
        // 400/800 becomes 900 of 1800 for KURAMA.
        double ratio = getMaxHealth() > 0.0F ? getHealth() / getMaxHealth() : 1.0D;
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(values[0]);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(values[1]);
        getAttribute(Attributes.ARMOR).setBaseValue(values[2]);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(values[3]);
        if (type == BijuuType.CHOMEI)
        {
            getAttribute(Attributes.FLYING_SPEED).setBaseValue(0.38D);
        }
        // The floor of 1 keeps the mob alive when the ratio is zero.
        setHealth((float) Math.max(1.0D, values[0] * ratio));
    }

    @Override
    public void aiStep()
    {
        super.aiStep();
        if (!level().isClientSide)
        {
            // Attack logic, boss bar and animation triggers run only on the server.
            tickBattleArts();
            bossBar.setProgress(getHealth() / getMaxHealth());
            // Roars every 320 ticks; tickCount 0 is skipped because 0 % 320 is also 0.
            if (tickCount > 0 && tickCount % 320 == 0)
            {
                triggerAnim("action", "roar");
            }
            if (tickCount == 1)
            {
                triggerAnim("action", "spawn");
            }
            // The decrement runs only while the counter is positive, so -1 never reaches zero; the
            // 20 set by beginAnimatedDespawn gives the despawn animation 20 ticks.
            if (despawnTicks > 0 && --despawnTicks == 0)
            {
                discard();
            }
        }
        // Runs on both sides to slow CHOMEI's fall: a vertical speed of -0.2 becomes -0.12 each
        // tick until it is above -0.08.
        if (getBijuuType() == BijuuType.CHOMEI && !onGround() && getDeltaMovement().y < -0.08D)
        {
            setDeltaMovement(getDeltaMovement().multiply(1.0D, 0.6D, 1.0D));
        }
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player)
    {
        super.startSeenByPlayer(player);
        bossBar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player)
    {
        super.stopSeenByPlayer(player);
        bossBar.removePlayer(player);
    }

    /**
     * Only one action runs per tick, in this priority: an active charge, then an active dash, then
     * starting a bomb, then starting a dash.
     */
    private void tickBattleArts()
    {
        // setNoAi in beginAnimatedDespawn also trips this guard, so a despawning mob never
        // attacks.
        if (!isAlive() || isNoAi() || despawnTicks >= 0) return;

        // Cooldowns count down every tick, even with no target or during a charge or dash.
        if (bombCooldown > 0) bombCooldown--;
        if (dashCooldown > 0) dashCooldown--;

        LivingEntity target = getTarget();
        // Losing or befriending the target cancels a charge or dash in progress, but the cooldown
        // already spent is not refunded.
        if (target == null || !target.isAlive() || OwnedAllyRelations.areFriendly(this, target))
        {
            bombCharge = 0;
            dashTicks = 0;
            return;
        }

        if (bombCharge > 0)
        {
            // The mob is rooted and keeps facing the target for the whole charge.
            getNavigation().stop();
            getLookControl().setLookAt(target, 30.0F, 30.0F);
            // Line of sight is checked only on the final tick; without it the charge ends with no
            // bomb, and the 400-tick cooldown still applies.
            if (--bombCharge == 0 && hasLineOfSight(target))
            {
                // Aimed eye to eye at 1.15 blocks per tick from this mob's eye position.
                Vec3 direction = target.getEyePosition().subtract(getEyePosition()).normalize();
                RasenshurikenEntity bomb = new RasenshurikenEntity(level(), this);
                bomb.setBijuuBomb(true);
                bomb.setPos(getEyePosition());
                bomb.setDeltaMovement(direction.scale(1.15D));
                level().addFreshEntity(bomb);
                triggerBijuuBombFire();
            }
            return;
        }

        if (dashTicks > 0)
        {
            dashTicks--;
            getNavigation().stop();
            // Each dash step is tested before it is applied, so hitting a wall ends the dash early
            // instead of pushing into it.
            AABB nextBox = getBoundingBox().move(dashMotion.x, 0.0D, dashMotion.z);
            if (!horizontalCollision && level().noCollision(this, nextBox))
            {
                // Vertical speed is kept so gravity still acts; hurtMarked makes the server send
                // the new velocity to clients.
                setDeltaMovement(dashMotion.x, getDeltaMovement().y, dashMotion.z);
                hurtMarked = true;
                // The hit area is the body swept along this tick's motion and padded by 0.3 on
                // each side.
                AABB hitBox = getBoundingBox().expandTowards(dashMotion).inflate(0.3D);
                for (LivingEntity hit : level().getEntitiesOfClass(LivingEntity.class, hitBox,
                        e -> e != this && e.isAlive() && !OwnedAllyRelations.areFriendly(this, e)
                                && !DnaGameplayEvents.isKamuiPhased(e)))
                {
                    if (dashHits.add(hit.getId()))
                    {
                        // doHurtTarget also triggers this type's melee animation, which replaces
                        // the claw animation started with the dash.
                        doHurtTarget(hit);
                        // Knockback is 70% of the dash's horizontal speed plus a fixed upward
                        // 0.35.
                        hit.push(dashMotion.x * 0.7D, 0.35D, dashMotion.z * 0.7D);
                        hit.hurtMarked = true;
                    }
                }
            }
            else
            {
                dashTicks = 0;
            }
            return;
        }

        // Squared distances avoid a square root: 96 * 96 = 9216.
        if (bombCooldown == 0 && distanceToSqr(target) < 96.0D * 96.0D && hasLineOfSight(target))
        {
            bombCooldown = 400;
            // The charge itself begins next tick, in the bombCharge branch above.
            bombCharge = 20;
            triggerBijuuBombCharge();
            return;
        }

        double distance = distanceTo(target);
        // The dash is skipped when the target is already near the body (width 4 needs more than 6
        // blocks) or 32 blocks or more away.
        if (dashCooldown == 0 && distance > getBbWidth() + 2.0F && distance < 32.0D && hasLineOfSight(target))
        {
            dashCooldown = 160;
            dashTicks = 12;
            dashHits.clear();
            // Horizontal only, at 0.95 blocks per tick; 12 unobstructed ticks cover about 11.4
            // blocks.
            dashMotion = target.position().subtract(position()).multiply(1.0D, 0.0D, 1.0D).normalize().scale(0.95D);
            triggerAnim("action", "attack_claw");
        }
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose)
    {
        BijuuSize size = BijuuSize.of(getBijuuType());
        // When BijuuSize has no entry for the type, a 2 by 2.5 box is used.
        return size == null ? EntityDimensions.scalable(2.0F, 2.5F) : EntityDimensions.scalable(size.bodyWidth(), size.bodyHeight());
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag)
    {
        super.addAdditionalSaveData(tag);
        // Charge and dash progress are not saved, so an action in progress is dropped on reload.
        tag.putInt("BijuuTails", getBijuuType().tails());
        tag.putInt("BombCooldown", bombCooldown);
        tag.putInt("DashCooldown", dashCooldown);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag)
    {
        super.readAdditionalSaveData(tag);
        // Going through setBijuuType re-applies type attributes, navigation and gravity, which are
        // not restored otherwise.
        setBijuuType(BijuuType.byTails(tag.getInt("BijuuTails")));
        // Both cooldowns are clamped to at least 20 ticks. A missing BombCooldown means 400, while
        // a missing DashCooldown reads as 0 and becomes 20.
        bombCooldown = tag.contains("BombCooldown") ? Math.max(20, Math.min(400, tag.getInt("BombCooldown"))) : 400;
        dashCooldown = Math.max(20, Math.min(160, tag.getInt("DashCooldown")));
    }

    @Override
    public boolean doHurtTarget(Entity target)
    {
        // Picks the melee animation by type; all types not listed bite.
        String action = switch (getBijuuType())
        {
            case SHUKAKU, SON_GOKU -> "attack_claw";
            case GYUKI -> "tentacle_slam";
            case TEN_TAILS -> "root_grab";
            default -> "attack_bite";
        };
        triggerAnim("action", action);
        return super.doHurtTarget(target);
    }

    @Override
    public boolean hurt(DamageSource source, float amount)
    {
        if (!level().isClientSide && despawnTicks < 0)
        {
            // ISOBU shows its shell guard on about one hit in four (nextInt(4) == 0); the others
            // play hurt. Nothing plays once a despawn has begun.
            triggerAnim("action", getBijuuType() == BijuuType.ISOBU && getRandom().nextInt(4) == 0 ? "shell_guard" : "hurt");
        }
        return super.hurt(source, amount);
    }

    @Override
    public void die(DamageSource source)
    {
        triggerAnim("action", "death");
        super.die(source);
    }

    /**
     * Server-only, since triggered animations are sent from the server; the fallback is the bomb
     * charge animation.
     */
    public void triggerSpecialAttackAnimation()
    {
        if (level().isClientSide) return;
        String action = switch (getBijuuType())
        {
            case GYUKI -> "tentacle_slam";
            case TEN_TAILS -> "root_grab";
            case ISOBU -> "shell_guard";
            default -> "bijuu_bomb_charge";
        };
        triggerAnim("action", action);
    }

    public void triggerBijuuBombCharge()
    {
        if (!level().isClientSide) triggerAnim("action", "bijuu_bomb_charge");
    }

    public void triggerBijuuBombFire()
    {
        if (!level().isClientSide) triggerAnim("action", "bijuu_bomb_fire");
    }

    /**
     * Runs at most once: AI and damage are switched off, and aiStep discards the mob when the
     * 20-tick countdown ends.
     */
    public void beginAnimatedDespawn()
    {
        if (level().isClientSide || despawnTicks >= 0) return;
        despawnTicks = 20;
        setNoAi(true);
        setInvulnerable(true);
        triggerAnim("action", "despawn");
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers)
    {
        // Locomotion blends over 4 ticks; an airborne CHOMEI flies, and horizontal speed squared
        // above 0.035 (about 0.19 blocks per tick) counts as running.
        controllers.add(new AnimationController<>(this, "locomotion", 4, state ->
        {
            if (getBijuuType() == BijuuType.CHOMEI && !onGround())
            {
                return state.setAndContinue(RawAnimation.begin().thenLoop("animation.tailed_beast.fly_idle"));
            }
            double horizontal = getDeltaMovement().horizontalDistanceSqr();
            String animation = horizontal > 0.035D ? "animation.tailed_beast.run"
                    : state.isMoving() ? "animation.tailed_beast.walk" : "animation.tailed_beast.idle";
            return state.setAndContinue(RawAnimation.begin().thenLoop(animation));
        }));
        // Returns STOP unless an animation was triggered, so this controller plays only the named
        // animations below; each triggerAnim name must match one of these keys.
        controllers.add(new AnimationController<>(this, "action", 2, state -> PlayState.STOP)
                .triggerableAnim("roar", RawAnimation.begin().thenPlay("animation.tailed_beast.roar"))
                .triggerableAnim("attack_bite", RawAnimation.begin().thenPlay("animation.tailed_beast.attack_bite"))
                .triggerableAnim("attack_claw", RawAnimation.begin().thenPlay("animation.tailed_beast.attack_claw"))
                .triggerableAnim("bijuu_bomb_charge", RawAnimation.begin().thenPlay("animation.tailed_beast.bijuu_bomb_charge"))
                .triggerableAnim("bijuu_bomb_fire", RawAnimation.begin().thenPlay("animation.tailed_beast.bijuu_bomb_fire"))
                .triggerableAnim("hurt", RawAnimation.begin().thenPlay("animation.tailed_beast.hurt"))
                .triggerableAnim("death", RawAnimation.begin().thenPlay("animation.tailed_beast.death"))
                .triggerableAnim("spawn", RawAnimation.begin().thenPlay("animation.tailed_beast.spawn"))
                .triggerableAnim("despawn", RawAnimation.begin().thenPlay("animation.tailed_beast.despawn"))
                .triggerableAnim("shell_guard", RawAnimation.begin().thenPlay("animation.tailed_beast.shell_guard"))
                .triggerableAnim("tentacle_slam", RawAnimation.begin().thenPlay("animation.tailed_beast.tentacle_slam"))
                .triggerableAnim("root_grab", RawAnimation.begin().thenPlay("animation.tailed_beast.root_grab")));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache()
    {
        return cache;
    }
}
