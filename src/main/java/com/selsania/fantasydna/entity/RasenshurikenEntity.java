/*
 * Drives a no-gravity projectile through three stages held in the synced STAGE value: flight (0),
 * a fixed-length countdown while pinned to a hit point or a stuck target (1), and a lingering zone
 * after the blast (2). Each server tick in flight sweeps the path for blocks and hostile living
 * entities, and a hit, a Gunbai reflection or a timeout moves the core on. The countdown ends in
 * explode, which switches to lingering until discard. Clients mirror the state: they skip
 * countdown ticks and start their own linger timer when the synced LINGERING flag turns on. Save
 * data restores the stage flags, timers and centre but not the stuck target.
 */
package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.client.RasenshurikenSound;
import com.selsania.fantasydna.dna.JutsuBalance;
import com.selsania.fantasydna.event.DnaGameplayEvents;
import com.selsania.fantasydna.item.GunbaiItem;
import com.selsania.fantasydna.registry.ModEntities;
import com.selsania.fantasydna.registry.ModGameRules;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Player projectile entity for Rasenshuriken, including the Bijuu-Bomb detonation state. */
public class RasenshurikenEntity extends Projectile {
  private static final EntityDataAccessor<Integer> VARIANT =
      SynchedEntityData.defineId(RasenshurikenEntity.class, EntityDataSerializers.INT);
  private static final EntityDataAccessor<Integer> POWER =
      SynchedEntityData.defineId(RasenshurikenEntity.class, EntityDataSerializers.INT);
  /**
   * Synced stage: 0 while flying, 1 during the countdown, 2 while lingering; clients read it to
   * stop moving and to pick the audio phase.
   */
  private static final EntityDataAccessor<Integer> STAGE =
      SynchedEntityData.defineId(RasenshurikenEntity.class, EntityDataSerializers.INT);
  private static final EntityDataAccessor<Boolean> BIJUU_BOMB =
      SynchedEntityData.defineId(RasenshurikenEntity.class, EntityDataSerializers.BOOLEAN);

  public int variant() { return entityData.get(VARIANT); }

  /**
   * Clamps to 0..2, so 5 is stored as 2 and -1 as 0; the save loader passes through here too.
   */
  public void setVariant(int value) { entityData.set(VARIANT, Math.max(0, Math.min(2, value))); }

  public int power() { return entityData.get(POWER); }

  /**
   * Stored after JutsuBalance.clamp, so power() returns the clamped value that burst, radius and
   * zoneRadius use.
   */
  public void setPower(int power) { entityData.set(POWER, JutsuBalance.clamp(power)); }

  /**
   * Collapses the stage into two audio phases: 0 in flight, and 1 for both the countdown and
   * lingering.
   */
  public int audioPhase() { return entityData.get(STAGE) == 0 ? 0 : 1; }
  /**
   * Arms the blast at center with no stuck target, then cuts the countdown to one tick, so the
   * next server tickDetonation decrements it to 0 and explodes.
   */
  public void comboDetonate(Vec3 center) {
    armExplosion(center, null);
    detonationTicks = 1;
  }

  /**
   * Synced copy of the lingering flag; clients watch it in tick to start their own linger timer.
   */
  private static final EntityDataAccessor<Boolean> LINGERING =
      SynchedEntityData.defineId(RasenshurikenEntity.class, EntityDataSerializers.BOOLEAN);
  /**
   * Countdown length in ticks from arming to explode.
   */
  private static final int DETONATION_DELAY = 38;
  private static final int LINGER_TICKS = 40;
  /**
   * Ids of entities already struck in this flight, so each one triggers a hit at most once;
   * cleared when the core is reflected.
   */
  private final Set<Integer> pierced = new HashSet<>();
  /**
   * Stage flags and timers; the server sets them, and the client sets lingering and lingerTicks
   * itself once LINGERING arrives.
   */
  private boolean detonating;
  private boolean lingering;
  private int detonationTicks;
  private int lingerTicks;
  /**
   * Where the core is pinned during the countdown and lingering; null while flying.
   */
  private Vec3 detonationCenter;
  /**
   * Runtime id of the entity the core follows during the countdown, or -1 for none.
   */
  private int stuckTargetId = -1;
  /**
   * Last flight velocity that was not negligible; releaseFromKamui uses it to pick a heading after
   * the core has been stopped.
   */
  private Vec3 lastFlightMotion = net.minecraft.world.phys.Vec3.ZERO;

  public RasenshurikenEntity(EntityType<? extends RasenshurikenEntity> type, Level level
      ) {
    super(type, level);
  }

  /**
   * Spawns at the owner, 0.08 below eye height, with gravity off.
   */
  public RasenshurikenEntity(Level level, LivingEntity owner) {
    this(ModEntities.RASENSHURIKEN.get(), level);
    setOwner(owner);
    setPos(owner.getX(), owner.getEyeY() - 0.08, owner.getZ());
    setNoGravity(true);
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
    builder.define(BIJUU_BOMB, false);
    builder.define(LINGERING, false);
    builder.define(POWER, 1);
    builder.define(STAGE, 0);
    builder.define(VARIANT, 0);
  }

  public void setBijuuBomb(boolean value) { entityData.set(BIJUU_BOMB, value); }

  public boolean isBijuuBomb() { return entityData.get(BIJUU_BOMB); }

  public boolean isLingering() { return entityData.get(LINGERING); }

  /**
   * Runs from 0 when lingering starts to 1 at its end; with lingerTicks at 30 it is 1 - 30/40 =
   * 0.25.
   */
  public float lingerProgress() {
    return 1.0F - lingerTicks / (float) LINGER_TICKS;
  }

  /**
   * Grows from 20% to 100% of the base radius over the linger; a bijuu bomb at progress 0.25 gives
   * 9.5 × (0.20 + 0.25 × 0.80) = 3.8.
   */
  public float zoneRadius() {
    return (isBijuuBomb()
            ? 9.5F
            : (float) JutsuBalance.radius(true, power()))
        * (0.20F + lingerProgress() * 0.80F);
  }

  @Override
  public void tick() {
    super.tick();
    if (level().isClientSide && !isBijuuBomb()) RasenshurikenSound.tick(this);
    // Re-applied every tick so the projectile never falls.
    setNoGravity(true);
    // Client-side linger start: when the server's LINGERING flag arrives, the client begins its
    // own 40-tick timer centred at its current position.
    if (level().isClientSide && isLingering() && !lingering) {
      lingering = true;
      lingerTicks = LINGER_TICKS;
      detonationCenter = position();
    }
    if (level().isClientSide && entityData.get(STAGE) == 1 && !lingering)
      return; // The client waits for the server to resolve the detonation.
    if (lingering) {
      tickLingering();
      return;
    }
    // In practice this branch runs only on the server, because armExplosion never sets detonating
    // on the client.
    if (detonating) {
      // A stuck target phased by Kamui sends the core back into flight.
      Entity stuck = stuckTargetId == -1 ? null : level().getEntity(stuckTargetId);
      if (!level().isClientSide && DnaGameplayEvents.isKamuiPhased(stuck))
        releaseFromKamui(stuck);
      else tickDetonation();
      return;
    }
    Vec3 oldPos = position();
    Vec3 movement = getDeltaMovement();
    // Only meaningful motion is remembered, so a nearly stopped core keeps its earlier heading.
    if (movement.lengthSqr() > 1.0E-3) lastFlightMotion = movement;
    Vec3 next = oldPos.add(movement);
    // Collisions are resolved only on the server; the client just advances the position below.
    if (!level().isClientSide) {
      // Traces the whole segment this tick will cover, so a fast core cannot skip through a block.
      BlockHitResult blockHit =
          level()
              .clip(
                  new ClipContext(
                      oldPos, next, ClipContext.Block.COLLIDER,
                      ClipContext.Fluid.NONE, this));
      // A block hit arms the blast at the hit point and stops the core there.
      if (blockHit.getType() == HitResult.Type.BLOCK) {
        armExplosion(blockHit.getLocation(), null);
        return;
      }
      // Sweeps the movement box, grown by 1.25, for living targets other than the owner, its
      // allies, Rasengan-immune bosses and Kamui-phased entities.
      for (LivingEntity entity :
          level()
              .getEntitiesOfClass(
                  LivingEntity.class,
                  new AABB(oldPos, next).inflate(1.25),
                  candidate ->
                      candidate != getOwner()
                          && candidate.isAlive()
                          && !OwnedAllyRelations.areFriendly(getOwner(), candidate)
                          && !AnimeBossEntity.isRasenganImmune(candidate)
                          && !DnaGameplayEvents.isKamuiPhased(candidate))) {
        // Only the first entity not yet pierced counts, and a single hit ends this tick's step.
        if (pierced.add(entity.getId())) {
          onHitEntity(new EntityHitResult(entity));
          return;
        }
      }
      // After 90 ticks of flight, the core arms wherever it stands.
      if (tickCount > 90) {
        armExplosion(position(), null);
        return;
      }
    }
    setPos(next.x, next.y, next.z);
    if (level() instanceof ServerLevel serverLevel)
      serverLevel.sendParticles(
          ParticleTypes.END_ROD,
          getX(), getY(), getZ(),
          2,
          0.15, 0.15, 0.15,
          0.02);
  }

  @Override
  protected void onHitEntity(EntityHitResult result) {
    // A non-bijuu core that hits an entity with an active Gunbai reflection is sent back instead
    // of arming.
    if (!isBijuuBomb() && result.getEntity() instanceof LivingEntity guard && GunbaiItem.isReflecting(guard)) {
      Entity caster = getOwner();
      // Aims at the centre of the caster's bounding box, or reverses the current motion when there
      // is no caster.
      Vec3 direction = caster == null
          ? getDeltaMovement().scale(-1.0).normalize()
          : caster.getBoundingBox().getCenter().subtract(position()).normalize();
      // The guard becomes the owner, which excludes it and its allies from later hits; the core
      // restarts 1.5 blocks ahead of the guard's eyes at speed 1.55.
      setOwner(guard);
      setDeltaMovement(direction.scale(1.55));
      setPos(guard.getEyePosition().add(direction.scale(1.50)));
      // Clearing pierced lets the core strike entities it already passed, including the original
      // caster.
      pierced.clear();
      hasImpulse = true;
      return;
    }
    // Otherwise the blast centre is the struck body's mid-height, and that entity becomes the
    // stuck target.
    armExplosion(result.getEntity().position().add(
            0.0, result.getEntity().getBbHeight() * 0.5, 0.0),
        result.getEntity());
  }

  private void armExplosion(Vec3 center, Entity stuckTarget) {
    // Makes arming server-only and one-shot: a second hit during the countdown or lingering is
    // ignored.
    if (level().isClientSide || detonating || lingering) return;
    detonating = true;
    // Stage 1 reaches the clients, which then stop running flight logic.
    entityData.set(STAGE, 1);
    detonationTicks = DETONATION_DELAY;
    detonationCenter = center;
    stuckTargetId = stuckTarget == null ? -1 : stuckTarget.getId();
    setPos(center.x, center.y, center.z);
    setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
    setNoGravity(true);
    if (level() instanceof ServerLevel serverLevel) {
      serverLevel.playSound(
          null,
          center.x, center.y, center.z,
          SoundEvents.BEACON_POWER_SELECT,
          SoundSource.PLAYERS,
          1.0F, 1.75F);
      serverLevel.sendParticles(
          ParticleTypes.FLASH,
          center.x, center.y, center.z,
          1,
          0.0, 0.0, 0.0,
          0.0);
    }
  }

  /**
   * Puts the core back into flight when its stuck target is phased; the heading falls back from
   * lastFlightMotion to the owner's look direction, then to +Z.
   */
  private void releaseFromKamui(Entity target) {
    Vec3 direction = lastFlightMotion;
    if (direction.lengthSqr() < 0.01 && getOwner() != null)
      direction = getOwner().getLookAngle();
    if (direction.lengthSqr() < 0.01)
      direction = new Vec3(0.0, 0.0, 1.0);
    direction = direction.normalize();
    // Marks the phased target as pierced so the relaunched core does not stick to it again.
    pierced.add(target.getId());
    // Restarts 1.6 blocks past the target along the heading, at 55% of the target's height.
    Vec3 center = target.position().add(0.0, target.getBbHeight() * 0.55, 0.0).add(direction.scale(1.6));
    detonating = false;
    detonationTicks = 0;
    entityData.set(STAGE, 0);
    detonationCenter = null;
    stuckTargetId = -1;
    setPos(center.x, center.y, center.z);
    setDeltaMovement(direction.scale(isBijuuBomb() ? 1.05 : 1.15));
    if (level() instanceof ServerLevel serverLevel) {
      serverLevel.sendParticles(
          ParticleTypes.REVERSE_PORTAL,
          center.x, center.y, center.z,
          34,
          0.45, 0.45, 0.45,
          0.10);
      serverLevel.playSound(
          null,
          center.x, center.y, center.z,
          SoundEvents.ENDERMAN_TELEPORT,
          SoundSource.PLAYERS,
          0.8F, 1.35F);
    }
  }

  /**
   * Moves the countdown to another entity without resetting the timer. It returns false unless a
   * countdown is running, and unless from is the current stuck target or lies within 2.8 blocks
   * (7.84 squared).
   */
  public boolean transferStuckTarget(LivingEntity from, LivingEntity to) {
    if (from == null || to == null || !detonating || lingering) return false;
    if (stuckTargetId != from.getId() && distanceToSqr(from) > 2.8 * 2.8) return false;
    stuckTargetId = to.getId();
    Vec3 center = to.position().add(0.0, to.getBbHeight() * 0.5, 0.0);
    detonationCenter = center;
    setPos(center.x, center.y, center.z);
    setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
    if (level() instanceof ServerLevel serverLevel) {
      serverLevel.sendParticles(
          ParticleTypes.REVERSE_PORTAL,
          center.x, center.y, center.z,
          40,
          0.50, 0.45, 0.50,
          0.12);
      serverLevel.playSound(
          null,
          center.x, center.y, center.z,
          SoundEvents.ENDERMAN_TELEPORT,
          SoundSource.PLAYERS,
          0.75F, 0.65F);
    }
    return true;
  }

  /**
   * One countdown tick: follow a living stuck target or hold the last centre, emit particles that
   * spread wider over time, and explode when the counter reaches zero.
   */
  private void tickDetonation() {
    Vec3 center = detonationCenter == null ? position() : detonationCenter;
    Entity stuckTarget = stuckTargetId == -1 ? null : level().getEntity(stuckTargetId);
    // If the stuck target has died or is gone, the core stays at its last recorded centre.
    if (stuckTarget != null && stuckTarget.isAlive()) {
      center = stuckTarget.position().add(0.0, stuckTarget.getBbHeight() * 0.5, 0.0);
      detonationCenter = center;
    }
    setPos(center.x, center.y, center.z);
    setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
    if (level() instanceof ServerLevel serverLevel) {
      // The particle spread grows with elapsed ticks: 0.65 at the start with 38 left, and 0.65 +
      // 20 × 0.08 = 2.25 with 18 left.
      double radius = 0.65 + (DETONATION_DELAY - detonationTicks) * 0.08;
      serverLevel.sendParticles(
          ParticleTypes.SNOWFLAKE,
          center.x, center.y, center.z,
          34,
          radius, radius * 0.55, radius,
          0.18);
      serverLevel.sendParticles(
          ParticleTypes.END_ROD,
          center.x, center.y, center.z,
          22,
          radius * 0.60, radius * 0.35, radius * 0.60,
          0.12);
      serverLevel.sendParticles(
          ParticleTypes.CLOUD,
          center.x, center.y, center.z,
          28,
          radius * 0.75, radius * 0.45, radius * 0.75,
          0.09);
      // Sound pulses play when the counter is 30, 20 or 10.
      if (detonationTicks % 10 == 0) {
        serverLevel.playSound(
            null,
            center.x, center.y, center.z,
            SoundEvents.CONDUIT_AMBIENT_SHORT,
            SoundSource.PLAYERS,
            0.65F, 1.35F);
        serverLevel.playSound(
            null,
            center.x, center.y, center.z,
            SoundEvents.TRIDENT_RIPTIDE_2,
            SoundSource.PLAYERS,
            0.65F, 1.55F);
      }
    }
    detonationTicks--;
    if (!level().isClientSide && detonationTicks <= 0) explode(center);
  }

  /**
   * Resolves the blast, then turns the entity into the lingering zone.
   */
  private void explode(Vec3 center) {
    if (level().isClientSide) return;
    Entity owner = getOwner();
    // Non-bijuu damage comes from HeldJutsuCombat.burst; the loop below acts only for a bijuu bomb
    // and breaks at its first entry otherwise.
    if (!isBijuuBomb()) HeldJutsuCombat.burst((ServerLevel) level(), owner, center, power(), true, false);
    // For a bijuu bomb, each hostile living entity within 13 blocks takes 70 magic damage,
    // Slowness IV for 170 ticks, Weakness III for 140 ticks and a 2.35 horizontal shove with 0.95
    // lift.
    for (LivingEntity entity :
        level()
            .getEntitiesOfClass(
                LivingEntity.class,
                new AABB(center, center).inflate(isBijuuBomb() ? 13.0 : 8.5),
                candidate ->
                    candidate != owner
                        && candidate.isAlive()
                        && !OwnedAllyRelations.areFriendly(owner, candidate)
                        && !AnimeBossEntity.isRasenganImmune(candidate)
                        && !DnaGameplayEvents.isKamuiPhased(candidate))) {
      if (!isBijuuBomb()) break;
      Vec3 push = entity.position().subtract(center);
      // An entity at the exact centre is pushed straight up rather than normalising a near-zero
      // vector.
      if (push.lengthSqr() < 0.01) push = new Vec3(0.0, 1.0, 0.0);
      push = push.normalize().scale(2.35);
      entity.hurt(
          damageSources().magic(),
          (float) (isBijuuBomb() ? 70.0 : 34.0));
      entity.addEffect(
          new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 170, 3));
      entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 140, 2));
      entity.push(push.x, 0.95, push.z);
    }
    if (level() instanceof ServerLevel serverLevel) {
      serverLevel.sendParticles(
          ParticleTypes.EXPLOSION_EMITTER,
          center.x, center.y, center.z,
          1,
          0.0, 0.0, 0.0,
          0.0);
      serverLevel.sendParticles(
          ParticleTypes.END_ROD,
          center.x, center.y, center.z,
          35,
          2.5, 2.0, 2.5,
          0.12);
      serverLevel.playSound(
          null,
          center.x, center.y, center.z,
          SoundEvents.TRIDENT_RIPTIDE_3,
          SoundSource.PLAYERS,
          1.35F, 0.8F);
      serverLevel.playSound(
          null,
          center.x, center.y, center.z,
          SoundEvents.CONDUIT_DEACTIVATE,
          SoundSource.PLAYERS,
          1.1F, 0.65F);
      serverLevel.playSound(
          null,
          center.x, center.y, center.z,
          SoundEvents.GLASS_BREAK,
          SoundSource.PLAYERS,
          0.8F, 0.55F);
      // Terrain is carved only for a bijuu bomb, and only when the DNA_GRIEFING game rule is on.
      if (level().getGameRules().getBoolean(ModGameRules.DNA_GRIEFING) && isBijuuBomb())
        carveCrater(serverLevel, center, 9);
    }
    // Switches to stage 2: LINGERING is synced so clients start their linger timer, and the stuck
    // target is dropped so the zone stays in place.
    lingering = true;
    entityData.set(LINGERING, true);
    entityData.set(STAGE, 2);
    detonating = false;
    lingerTicks = LINGER_TICKS;
    detonationCenter = center;
    stuckTargetId = -1;
    setPos(center.x, center.y, center.z);
    setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
  }

  /**
   * Runs on both sides: the server emits effects and deals damage, while both sides count
   * lingerTicks down and discard the entity at zero.
   */
  private void tickLingering() {
    Vec3 center = detonationCenter == null ? position() : detonationCenter;
    setPos(center.x, center.y, center.z);
    setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
    if (level() instanceof ServerLevel serverLevel) {
      float progress = 1.0F - lingerTicks / (float) LINGER_TICKS;
      // Non-bijuu cores push out an expanding wind shell every fourth tick.
      if (!isBijuuBomb()
          && lingerTicks
              % 4
              == 0) {
        // The shell's outer edge follows the zone's growth; with 20 ticks left, the outer edge is
        // 0.6R and the inner edge 0.5R, giving a band 10% of R thick.
        double radius = JutsuBalance.radius(true, power());
        double outer = radius * (0.20 + ((LINGER_TICKS - lingerTicks) / (double) LINGER_TICKS) * 0.80);
        HeldJutsuCombat.windShell(serverLevel, center, Math.max(0.0, outer - radius * 0.10), outer, getOwner());
      }
      double radius = zoneRadius();
      serverLevel.sendParticles(
          ParticleTypes.END_ROD,
          center.x, center.y + 0.25, center.z,
          3,
          radius * 0.75, 0.35, radius * 0.75,
          0.02);
      // Sound pulses every 8 ticks of the linger.
      if (lingerTicks
              % 8
              == 0) {
        serverLevel.playSound(
            null,
            center.x, center.y, center.z,
            SoundEvents.TRIDENT_RIPTIDE_2,
            SoundSource.PLAYERS,
            0.55F, 1.6F);
        serverLevel.playSound(
            null,
            center.x, center.y, center.z,
            SoundEvents.CONDUIT_AMBIENT_SHORT,
            SoundSource.PLAYERS,
            0.45F, 1.45F);
      }
    }
    // A bijuu zone pulses every 5 ticks, giving hostile entities inside zoneRadius 11 magic
    // damage, a brief Slowness II and a light outward push.
    if (!level().isClientSide
        && isBijuuBomb()
        && lingerTicks
            % 5
            == 0) {
      Entity owner = getOwner();
      for (LivingEntity entity :
          level()
              .getEntitiesOfClass(
                  LivingEntity.class,
                  new AABB(center, center).inflate(zoneRadius()),
                  candidate ->
                      candidate != owner
                          && candidate.isAlive()
                          && !OwnedAllyRelations.areFriendly(
                              owner, candidate)
                          && !AnimeBossEntity.isRasenganImmune(candidate)
                          && !DnaGameplayEvents.isKamuiPhased(candidate))) {
        Vec3 push = entity.position().subtract(center);
        if (push.lengthSqr() < 0.01) push = new Vec3(0.0, 1.0, 0.0);
        push = push.normalize().scale(1.05);
        entity.hurt(
            damageSources().magic(),
            (float) (isBijuuBomb() ? 11.0 : 6.0));
        entity.addEffect(
            new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 25, 1));
        entity.push(push.x, 0.18, push.z);
      }
    }
    lingerTicks--;
    if (lingerTicks <= 0) discard();
  }

  /**
   * Digs a bowl under a disc of the given radius and raises a small rim; for radius 9, the centre
   * (t = 1) gets depth 5 and rise 2, and a point 4.5 blocks out (t = 0.5) gets depth 1 and rise 1.
   */
  private void carveCrater(ServerLevel level, Vec3 center, int radius) {
    BlockPos origin = BlockPos.containing(center);
    for (int dx = -radius; dx <= radius; dx++)
      for (int dz = -radius; dz <= radius; dz++) {
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal > radius) continue;
        double t = 1.0 - horizontal / radius;
        int depth = (int) Math.round(radius * 0.55 * t * t);
        int rise = (int) Math.round(2.0 * t);
        for (int dy = -depth; dy <= rise; dy++) {
          BlockPos pos = origin.offset(dx, dy, dz);
          BlockState state = level.getBlockState(pos);
          // Air and unbreakable blocks (negative destroy speed) are skipped; the rest drop their
          // items and are attributed to the owner.
          if (state.isAir() || state.getDestroySpeed(level, pos) < 0.0F) continue;
          level.destroyBlock(pos, true, getOwner());
        }
      }
  }

  @Override
  protected void readAdditionalSaveData(CompoundTag tag) {
    super.readAdditionalSaveData(tag);
    setVariant(tag.getInt("RasenshurikenVariant"));
    setBijuuBomb(tag.getBoolean("BijuuBomb"));
    detonating = tag.getBoolean("detonating");
    // A missing power value defaults to 1, matching the synced default.
    setPower(tag.contains("JutsuPower") ? tag.getInt("JutsuPower") : 1);
    lingering = tag.getBoolean("lingering");
    detonationTicks = tag.getInt("detonationTicks");
    lingerTicks = tag.getInt("lingerTicks");
    entityData.set(LINGERING, lingering);
    // The stage is rebuilt from the flags, with lingering taking priority over detonating.
    entityData.set(STAGE, lingering ? 2 : detonating ? 1 : 0);
    if (tag.contains("detonationX"))
      detonationCenter =
          new Vec3(
              tag.getDouble("detonationX"),
              tag.getDouble("detonationY"),
              tag.getDouble("detonationZ"));
    // Runtime entity ids do not survive a reload, so a restored core keeps its last centre instead.
    stuckTargetId = -1;
  }

  @Override
  protected void addAdditionalSaveData(CompoundTag tag) {
    super.addAdditionalSaveData(tag);
    tag.putInt("RasenshurikenVariant", variant());
    tag.putBoolean("BijuuBomb", isBijuuBomb());
    tag.putBoolean("detonating", detonating);
    tag.putInt("JutsuPower", power());
    tag.putBoolean("lingering", lingering);
    tag.putInt("detonationTicks", detonationTicks);
    tag.putInt("lingerTicks", lingerTicks);
    // The centre is written only when set, so a save made in flight omits it and a reload leaves
    // it null.
    if (detonationCenter != null) {
      tag.putDouble("detonationX", detonationCenter.x);
      tag.putDouble("detonationY", detonationCenter.y);
      tag.putDouble("detonationZ", detonationCenter.z);
    }
    tag.putInt("stuckTargetId", stuckTargetId);
  }

  @Override
  public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
    return super.getAddEntityPacket(serverEntity);
  }
}
