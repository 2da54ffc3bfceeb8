/*
 * Represents one short-lived jutsu effect as a server-spawned entity whose kind, radius, lifetime,
 * owner id and per-tick travel live in synced entity data, so the client copy can draw and move
 * it. spawn fills that data before adding the entity, and aim can then give it a heading and
 * speed. Each tick both sides count life and apply travel. Only the server then expires the
 * entity, runs the kind's hit routine (sweeps, ground fields, the flame jet, a timed burst), snaps
 * caster-bound kinds to their owner and discards self-buffs whose toggle is off. sweep and reflect
 * share the sweepHits set, which limits repeat hits on the same target.
 */
package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.dna.WaterDragonBarrier;
import com.selsania.fantasydna.event.DnaGameplayEvents;
import com.selsania.fantasydna.hyuga.ByakuganPush;
import com.selsania.fantasydna.registry.ModEntities;
import com.selsania.fantasydna.registry.ModGameRules;
import com.selsania.fantasydna.registry.ModSounds;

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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * An invisible, networked entity that renders and drives one jutsu's visual (and any
 * movement / hit behavior of its own). Spawned on the server through {@link #spawn}; the
 * server runs its hits and removes it when its lifetime ends or its owner's state ends.
 */
public class JutsuVfxEntity extends Entity {

    /**
     * The constant's ordinal is what travels through KIND, and kind() maps it back. Reordering or
     * inserting constants therefore changes which effect a given number selects.
     */
    public enum Kind {
        ROTATION_DOME, AIR_PALM, TRIGRAM_FIELD, MOUNTAIN_CONE,
        MUGEN_DOME, MIST_DOME, TWIN_LION, TENSEIGAN_AURA,
        FROST_DOME, STORM_VORTEX,
        EMERALD_RING, DIVINE_AURA, WATER_DRAGON, FIRE_WAVE,
        FIRE_SPIRAL, FLAME_STREAM, RAGE_AURA,
        AARD_BLAST, QUEN_SHIELD, YRDEN_TRAP, AXII_CHARM, WITCHER_SIGN_GLYPH,
        GRASP_OF_DEAD,
        AEGIS_DOME, BLESSING_NOVA, SMITE_PILLAR, HEALING_BLOOM, CHALLENGE_WAVE,
        JUDGEMENT_HAMMER, AVATAR_HALO,
        KIRIN, LIGHTNING_IMPACT, LIGHTNING_ARC, WATER_DRAGON_STREAM, CATASTROPHE_BLAST,
        BYAKUGAN_PUSH
    }

    /**
     * Kind ordinal, defaulting to 0 (ROTATION_DOME) until spawn sets it.
     */
    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(JutsuVfxEntity.class, EntityDataSerializers.INT);
    /**
     * Effect radius in blocks, default 1.0. The hit routines raise it to their own minimum: 1.2
     * for sweeps, 1.5 for collisions and 2.0 for ground fields.
     */
    private static final EntityDataAccessor<Float> RADIUS =
            SynchedEntityData.defineId(JutsuVfxEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Lifetime in ticks, default 40. Because life is incremented before the check in tick, kind
     * logic runs on ticks 1 through maxLife and the entity is discarded on the next tick.
     */
    private static final EntityDataAccessor<Integer> MAX_LIFE =
            SynchedEntityData.defineId(JutsuVfxEntity.class, EntityDataSerializers.INT);
    /** Owner's entity id, or -1 when there is no owner. */
    private static final EntityDataAccessor<Integer> OWNER_ID =
            SynchedEntityData.defineId(JutsuVfxEntity.class, EntityDataSerializers.INT);
    /** Per-tick travel, synced so the client copy moves too. */
    private static final EntityDataAccessor<org.joml.Vector3f> TRAVEL =
            SynchedEntityData.defineId(JutsuVfxEntity.class, EntityDataSerializers.VECTOR3);

    /** Ticks since spawn. */
    public int life;
    /** Per-tick motion for moving jutsu. Zero for stationary ones. */
    private Vec3 travel = Vec3.ZERO;

    /**
     * Motion never comes from physics. tick, flameStreamTick and the follow-owner step all move
     * the entity with direct setPos calls.
     */
    public JutsuVfxEntity(EntityType<? extends JutsuVfxEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * All synced fields are set before addFreshEntity, so the client receives the real kind,
     * radius, lifetime and owner along with the new entity. A null owner is stored as -1. aim can
     * be chained on the returned instance; it sends TRAVEL as a later data update.
     */
    public static JutsuVfxEntity spawn(Level level, Kind kind, Vec3 pos, float radius, int maxLife,
                                       @Nullable Entity owner) {
        JutsuVfxEntity vfx = new JutsuVfxEntity(ModEntities.JUTSU_VFX.get(), level);
        vfx.setPos(pos.x, pos.y, pos.z);
        vfx.entityData.set(KIND, kind.ordinal());
        vfx.entityData.set(RADIUS, radius);
        vfx.entityData.set(MAX_LIFE, maxLife);
        vfx.entityData.set(OWNER_ID, owner == null ? -1 : owner.getId());
        level.addFreshEntity(vfx);
        return vfx;
    }

    /** Points the entity along a direction and gives it a per-tick travel speed. */
    public JutsuVfxEntity aim(Vec3 direction, double speedPerTick) {
        // Yaw and pitch use the game's rotation convention. Direction (0,0,1) gives yaw
        // atan2(-0,1) = 0, and (1,0,0) gives atan2(-1,0) = -90 degrees. Pitch is -asin(y), so
        // aiming upward yields a negative pitch.
        Vec3 dir = direction.normalize();
        setYRot((float) Math.toDegrees(Math.atan2(-dir.x, dir.z)));
        setXRot((float) Math.toDegrees(-Math.asin(dir.y)));
        // The server keeps its own copy in travel and also pushes it into TRAVEL, so the client's
        // tick can move the entity on its own.
        this.travel = dir.scale(speedPerTick);
        entityData.set(TRAVEL, travel.toVector3f());
        return this;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Only the client copies TRAVEL into the field. On the server, aim has already set travel
        // directly.
        if (TRAVEL.equals(key) && level().isClientSide) this.travel = new Vec3(entityData.get(TRAVEL));
    }

    /**
     * Sends a water/fire projectile back the way it came (or along the reflector's view if it
     * is not moving) and makes the reflector its owner.
     */
    public void reflect(net.minecraft.world.entity.player.Player reflector) {
        // Only the three water/fire projectile kinds can be reflected. Any other kind returns with
        // nothing changed.
        Kind k = kind();
        if (k != Kind.WATER_DRAGON && k != Kind.FIRE_WAVE && k != Kind.FIRE_SPIRAL) return;
        double speed = travel.length();
        // A stationary projectile is given 0.9 blocks per tick so it still travels after being
        // reflected.
        if (speed < 1.0E-6) speed = 0.9;
        // Moving projectiles are reversed at their own speed. For example, travel (0.5,0,0)
        // becomes direction (-1,0,0) at speed 0.5. With no travel, the reflector's look direction
        // is used instead.
        Vec3 back = travel.lengthSqr() > 1.0E-6
                ? travel.normalize().scale(-1)
                : reflector.getLookAngle().normalize();
        aim(back, speed);
        // Clearing the dedupe set lets the returning projectile strike entities it already hit on
        // its way out. Replacing OWNER_ID excludes the reflector from sweep and credits it for the
        // damage.
        sweepHits.clear();
        entityData.set(OWNER_ID, reflector.getId());
    }

    public Kind kind() {
        Kind[] kinds = Kind.values();
        int i = entityData.get(KIND);
        // An ordinal outside the enum's range falls back to ROTATION_DOME instead of throwing.
        return i >= 0 && i < kinds.length ? kinds[i] : Kind.ROTATION_DOME;
    }

    public float radius() { return entityData.get(RADIUS); }

    public int maxLife() { return entityData.get(MAX_LIFE); }

    /** 0..1 progress through this entity's lifetime, with a sub-tick partial value. */
    public float progress(float partialTick) {
        // Math.max(1, ...) avoids dividing by zero when maxLife is 0. For example, life 10,
        // partialTick 0.5 and maxLife 40 give 10.5 / 40 = 0.2625. The result is capped at 1 for
        // the final tick.
        return Math.min(1f, (life + partialTick) / Math.max(1, maxLife()));
    }

    /** The owning entity, if still present, else {@code null}. */
    @Nullable
    public Entity owner() {
        int id = entityData.get(OWNER_ID);
        // The id is resolved against the current level on every call. The result is null when no
        // entity with that id is present there, so callers must handle null on every tick.
        return id < 0 ? null : level().getEntity(id);
    }

    @Override
    public void tick() {
        // Life counting and travel run on both sides, so the client copy follows the synced travel
        // between position updates. Everything after the client return is server-only.
        super.tick();
        life++;
        if (travel.lengthSqr() > 1.0E-6) {
            setPos(getX() + travel.x, getY() + travel.y, getZ() + travel.z);
        }
        if (level().isClientSide) return; // the client only moves and animates

        // Expiry is checked before any kind logic, so no hits, sounds or fire placement happen
        // after the lifetime ends.
        if (life > maxLife()) { discard(); return; }

        switch (kind()) {
            // Each water/fire projectile first looks for its opposite. If the two collide, both
            // are discarded and the tick returns, skipping the owner checks below.
            case WATER_DRAGON -> { if (collideOpposite(Kind.FIRE_WAVE)) return; sweep(true); }
            case FIRE_WAVE -> { if (collideOpposite(Kind.WATER_DRAGON)) return; sweep(false); }
            case FIRE_SPIRAL -> { if (collideOpposite(Kind.WATER_DRAGON)) return; sweep(false); }
            // Returning here means followsOwner and ownerStateAlive never run for the flame
            // stream. flameStreamTick itself discards the entity when the owner is gone or dead.
            case FLAME_STREAM -> { flameStreamTick(); return; } // steers itself; no follow-owner
            case YRDEN_TRAP -> yrdenTrapTick();
            case GRASP_OF_DEAD -> graspOfDeadTick();
            case KIRIN -> {
                // life 1 is the first server tick after spawn, so the cast sound plays once.
                if (life == 1) {
                    level().playSound(null, blockPosition(), ModSounds.KIRIN_CAST.get(),
                            SoundSource.PLAYERS, 2.0f, 1.0f);
                }
                // The lightning detonates at tick 40.
                if (life == 40 && level() instanceof ServerLevel server && owner() != null) {
                    HeldJutsuCombat.burst(server, owner(), position(),
                            Math.round(radius()), true, true);
                }
            }
            case WATER_DRAGON_STREAM -> {
                // Water discharge doubles as fire control: snuffs flames along its path.
                extinguishNearbyFire();
                // Fast water jets re-strike: the shared per-sweep dedupe clears periodically.
                if (life % 10 == 0) sweepHits.clear();
                sweep(true);
            }
            case BYAKUGAN_PUSH -> ByakuganPush.guard(this);
            default -> { }
        }

        // Caster-bound effects track their owner.
        Entity owner = owner();
        // Caster-bound kinds are discarded as soon as the owner is missing or dead. Otherwise they
        // are placed at the owner's position every tick, overriding any travel applied above.
        if (followsOwner()) {
            if (owner == null || !owner.isAlive()) { discard(); return; }
            setPos(owner.getX(), owner.getY(), owner.getZ());
        }
        // Self-buff jutsu end the moment the owner's state ends.
        if (owner instanceof ServerPlayer player && !ownerStateAlive(player)) discard();
    }

    /** Effects that cling to a caster and are dismissed with them. */
    private boolean followsOwner() {
        // Eleven kinds cling to the caster. Unlisted kinds, such as MIST_DOME or TRIGRAM_FIELD,
        // stay where they were spawned or follow their own travel.
        return switch (kind()) {
            case ROTATION_DOME, MUGEN_DOME, TWIN_LION, TENSEIGAN_AURA, FROST_DOME,
                    STORM_VORTEX, DIVINE_AURA, RAGE_AURA, QUEN_SHIELD,
                    AEGIS_DOME, AVATAR_HALO -> true;
            default -> false;
        };
    }

    /** Whether a self-buff effect's toggle is still on. */
    private boolean ownerStateAlive(ServerPlayer player) {
        // Missing Dna data counts as off, which discards the effect. QUEN_SHIELD and AEGIS_DOME
        // stay alive while the stored game-time deadline is still in the future or the second
        // check holds. A missing key reads as 0, which is never above the current game time. Kinds
        // that reach the default branch (TENSEIGAN_AURA, FROST_DOME, STORM_VORTEX, AVATAR_HALO and
        // others) end only by lifetime or by the owner's death.
        return switch (kind()) {
            case ROTATION_DOME -> Dna.get(player).map(d -> d.isRotating()).orElse(false);
            case MUGEN_DOME -> Dna.get(player).map(d -> d.isMugenTsukuyomiActive()).orElse(false);
            case TWIN_LION -> com.selsania.fantasydna.hyuga.HyugaAbilities.isTwinLionActive(player);
            case DIVINE_AURA -> Dna.get(player).map(d -> d.isDivineAuraActive()).orElse(false);
            case RAGE_AURA -> Dna.get(player).map(d -> d.isSpartanRageActive()).orElse(false);
            // The bubble also shows the Wizard's Arcane Shield, and the dome the Paladin's Avatar.
            case QUEN_SHIELD -> player.getPersistentData()
                    .getLong("fantasydnaQuenUntil") > player.level().getGameTime()
                    || com.selsania.fantasydna.dna.WizardArts.shieldActive(player);
            case AEGIS_DOME -> player.getPersistentData()
                    .getLong("fantasydnaAegisUntil") > player.level().getGameTime()
                    || com.selsania.fantasydna.dna.PaladinArts.avatarActive(player);
            default -> true;
        };
    }

    /**
     * Douses fire around the water effect: fire projectiles and fire jutsu are removed,
     * burning entities (including Amaterasu) are put out, and with griefing on fire blocks
     * are cleared.
     */
    private void extinguishNearbyFire() {
        if (!(level() instanceof ServerLevel server)) return;
        // The search box is the entity's box grown by radius + 1 on every axis. For example,
        // radius 2 inflates it by 3 blocks each way.
        AABB area = getBoundingBox().inflate(radius() + 1);
        for (Entity entity : server.getEntities(this, area)) {
            // Vanilla fireballs and this mod's three fire kinds inside the box are removed. With
            // && binding tighter than ||, the kind test applies only to JutsuVfxEntity instances.
            if (entity instanceof net.minecraft.world.entity.projectile.Fireball
                    || entity instanceof JutsuVfxEntity fx
                    && (fx.kind() == Kind.FIRE_WAVE || fx.kind() == Kind.FIRE_SPIRAL
                    || fx.kind() == Kind.FLAME_STREAM)) {
                entity.discard();
            }
            // Every living entity in the box is put out, including the owner and allies; only this
            // entity itself is excluded from the search.
            if (entity instanceof LivingEntity living) {
                living.clearFire();
                if (living.getPersistentData().getBoolean("fantasydnaAmaterasu")) {
                    DnaGameplayEvents.extinguishAmaterasu(living);
                }
            }
        }
        // With griefing on, every block position in the box is scanned each tick. Unloaded chunks
        // are skipped so the scan does not load them. The cost grows with the cube of the radius.
        if (server.getGameRules().getBoolean(ModGameRules.DNA_GRIEFING)) {
            for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(
                            area.minX, area.minY, area.minZ),
                    BlockPos.containing(area.maxX, area.maxY, area.maxZ))) {
                if (server.hasChunkAt(pos) && server.getBlockState(pos).is(BlockTags.FIRE)) {
                    server.removeBlock(pos, false);
                }
            }
        }
    }

    /**
     * Water and fire projectiles annihilate each other on contact: both dissolve into a puff
     * with an explosion of steam. Returns true if this entity collided and discarded itself.
     */
    private boolean collideOpposite(Kind other) {
        if (!(level() instanceof ServerLevel server)) return false;
        // The search reaches at least 1.5 blocks even for small radii. The isAlive filter ensures
        // that when both projectiles tick in the same game tick, only the first one handles the
        // collision.
        double r = Math.max(1.5, radius());
        for (JutsuVfxEntity o : server.getEntitiesOfClass(JutsuVfxEntity.class,
                getBoundingBox().inflate(r), e -> e != this && e.isAlive() && e.kind() == other)) {
            Vec3 mid = position().add(o.position()).scale(0.5);
            server.sendParticles(ParticleTypes.CLOUD, mid.x, mid.y + 0.5, mid.z,
                    60, 1.0, 0.8, 1.0, 0.06);
            server.sendParticles(ParticleTypes.LARGE_SMOKE, mid.x, mid.y + 0.5, mid.z,
                    30, 0.8, 0.6, 0.8, 0.02);
            // ExplosionInteraction.NONE leaves blocks intact. It is still a normal explosion with
            // no source entity, so it can push and hurt entities near the midpoint.
            server.explode(null, mid.x, mid.y, mid.z, 1.6f, false, Level.ExplosionInteraction.NONE);
            server.playSound(null, blockPosition(), SoundEvents.FIRE_EXTINGUISH,
                    SoundSource.PLAYERS, 1.2f, 0.8f);
            // Faint boom: the mutual-cancellation "pop".
            server.playSound(null, blockPosition(),
                    com.selsania.fantasydna.core.SoundCompat.ev(net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE),
                    SoundSource.PLAYERS, 0.7f, 1.4f);
            o.discard();
            discard();
            // Only the first opposite found is handled. One projectile cancels at most one other
            // per tick.
            return true;
        }
        return false;
    }

    /** Ids of entities this sweep has already hit. */
    private final Set<Integer> sweepHits = new HashSet<>();

    /**
     * The hit box is r wide horizontally and 0.8 r tall; radius 3 inflates by (3, 2.4, 3). The
     * owner, the owner's allies, Kamui-phased entities and ids already in sweepHits are skipped.
     * Each target's id is recorded before the barrier test, so a fire hit blocked by water is not
     * retried later in the same pass.
     */
    private void sweep(boolean water) {
        if (!(level() instanceof ServerLevel server)) return;
        Entity owner = owner();
        double r = Math.max(1.2, radius());
        for (LivingEntity target : server.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(r, r * 0.8, r),
                e -> e != owner && e.isAlive() && !sweepHits.contains(e.getId())
                        && !OwnedAllyRelations.areFriendly(owner, e)
                        && !DnaGameplayEvents.isKamuiPhased(e))) {
            sweepHits.add(target.getId());
            // A water barrier between the fire and the target stops the fire hit.
            if (!water && WaterDragonBarrier.blocks(server, position(), target.getEyePosition())) {
                continue;
            }
            if (water) {
                // A water hit deals 12 damage and replaces the target's velocity: 1.6 times the
                // travel direction horizontally plus 0.55 upward. A stationary body flings targets
                // outward from its center instead.
                target.hurt(damageSources().indirectMagic(this, owner), 12f);
                // Hurl targets along the body's travel direction.
                Vec3 drag = travel.lengthSqr() > 1.0E-6 ? travel.normalize()
                        : target.position().subtract(position()).normalize();
                target.setDeltaMovement(drag.x * 1.6, 0.55, drag.z * 1.6);
                // hurtMarked flags the replaced velocity so it is sent to the client; without it a
                // player would not see the fling.
                target.hurtMarked = true;
            } else {
                // Fire wave: burn and shove targets ahead.
                target.hurt(damageSources().indirectMagic(this, owner), 9f);
                target.igniteForSeconds(6f);
                Vec3 push = target.position().subtract(position()).normalize().scale(0.6);
                target.push(push.x, 0.2, push.z);
            }
        }
        if (water) {
            server.sendParticles(ParticleTypes.SPLASH, getX(), getY() + 0.6, getZ(),
                    14, r * 0.5, 0.45, r * 0.5, 0.12);
            server.sendParticles(ParticleTypes.FALLING_WATER, getX(), getY() + 0.8, getZ(),
                    6, r * 0.4, 0.4, r * 0.4, 0.0);
            // tickCount and life both advance once per tick. The splash sound plays every sixth
            // tick, not every tick.
            if (tickCount % 6 == 0) {
                server.playSound(null, blockPosition(), SoundEvents.GENERIC_SPLASH,
                        SoundSource.PLAYERS, 0.5f, 0.9f);
            }
        } else {
            server.sendParticles(ParticleTypes.FLAME, getX(), getY() + 0.5, getZ(),
                    12, r * 0.45, 0.4, r * 0.45, 0.03);
            server.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 0.8, getZ(),
                    3, r * 0.35, 0.35, r * 0.35, 0.01);
            if (tickCount % 6 == 0) {
                server.playSound(null, blockPosition(), SoundEvents.BLAZE_BURN,
                        SoundSource.PLAYERS, 0.6f, 0.8f);
            }
            // Sets fire where it passes over solid ground.
            if (tickCount % 3 == 0 && server.getGameRules().getBoolean(ModGameRules.DNA_GRIEFING)) {
                BlockPos pos = blockPosition();
                if (server.getBlockState(pos).isAir()
                        && server.getBlockState(pos.below()).isSolidRender(server, pos.below())) {
                    server.setBlockAndUpdate(pos, BaseFireBlock.getState(server, pos));
                }
            }
        }
    }

    /**
     * Flame stream: a long jet of flame that follows the owner's look direction. Damages,
     * ignites and pushes targets along the jet and, with griefing on, sets ground fires.
     */
    private void flameStreamTick() {
        // The jet depends entirely on its owner. An owner that is missing, not living, or dead
        // ends it at once.
        if (!(owner() instanceof LivingEntity p) || !p.isAlive()) { discard(); return; }
        if (!(level() instanceof ServerLevel server)) return;
        Vec3 look = p.getLookAngle().normalize();
        // The jet starts one block in front of the caster's eyes, and that origin serves for the
        // hit tests, particles and ground fire alike.
        Vec3 origin = p.getEyePosition().add(look.scale(1.0));
        // Pin the jet to the caster so the particle stream visibly tracks the aim.
        setPos(origin.x, origin.y, origin.z);
        setYRot((float) Math.toDegrees(Math.atan2(-look.x, look.z)));
        setXRot((float) Math.toDegrees(-Math.asin(look.y)));
        // The jet is eight times the radius long but never under 8 blocks: radius 0.5 gives 8,
        // radius 2 gives 16.
        double length = Math.max(8.0, radius() * 8.0);

        // Collision: a narrow cone along the stream, sampled a few times a second.
        if (tickCount % 3 == 0) {
            // Candidates come from a box spanning origin to tip, grown by 3. Each is then filtered
            // by distance and by angle to the look vector.
            for (LivingEntity target : server.getEntitiesOfClass(LivingEntity.class,
                    new AABB(origin, origin.add(look.scale(length))).inflate(3.0),
                    e -> e != p && e.isAlive()
                            && !OwnedAllyRelations.areFriendly(p, e)
                            && !DnaGameplayEvents.isKamuiPhased(e))) {
                Vec3 to = target.getEyePosition().subtract(origin);
                if (to.length() > length + 3.0) continue;
                // A dot product of at least 0.55 keeps targets within roughly 57 degrees of the
                // aim. There is no dedupe set, so a target inside the cone is hit for 4 damage on
                // every third tick.
                if (look.dot(to.normalize()) < 0.55) continue; // outside the jet's cone
                if (WaterDragonBarrier.blocks(server, origin, target.getEyePosition())) continue;
                target.hurt(damageSources().indirectMagic(this, p), 4f);
                target.igniteForSeconds(6f);
                target.push(look.x * 0.35, 0.05, look.z * 0.35);
                target.hurtMarked = true;
            }
        }

        // Visuals: dense along the length, flaring toward the tip; a water barrier cuts it off.
        int emitters = 8;
        for (int s = 1; s <= emitters; s++) {
            double t = (double) s / emitters;
            Vec3 c = origin.add(look.scale(t * length));
            if (WaterDragonBarrier.blocks(server, origin, c)) break;
            double spread = radius() * (0.4 + t * 1.7);
            server.sendParticles(ParticleTypes.FLAME, c.x, c.y, c.z,
                    10, spread * 0.5, spread * 0.5, spread * 0.5, 0.02);
            server.sendParticles(ParticleTypes.LARGE_SMOKE, c.x, c.y, c.z,
                    3, spread * 0.45, spread * 0.45, spread * 0.45, 0.01);
            if (s % 3 == 0) {
                server.sendParticles(ParticleTypes.LAVA, c.x, c.y, c.z,
                        1, spread * 0.3, spread * 0.3, spread * 0.3, 0.0);
            }
        }
        if (tickCount % 4 == 0) {
            server.playSound(null, blockPosition(), SoundEvents.FIRECHARGE_USE,
                    SoundSource.PLAYERS, 0.7f, 0.6f);
        }
        // Lay fire along the jet.
        if (server.getGameRules().getBoolean(ModGameRules.DNA_GRIEFING)) {
            // Fire is tried at 3.6, 7.2 and 10.8 blocks from the origin, each with a 30% chance
            // every tick. This happens only where the block is air above a solid-rendering block.
            for (int s = 2; s <= 6; s += 2) {
                Vec3 c = origin.add(look.scale(s * 1.8));
                BlockPos bp = BlockPos.containing(c.x, c.y, c.z);
                if (server.getBlockState(bp).isAir()
                        && server.getBlockState(bp.below()).isSolidRender(server, bp.below())
                        && random.nextFloat() < 0.3f) {
                    server.setBlockAndUpdate(bp, BaseFireBlock.getState(server, bp));
                }
            }
        }
    }

    /**
     * Every 10 ticks, non-player mobs inside the circle of radius r (at least 2) get Slowness
     * amplifier 2 and Weakness for 30 ticks. The 30-tick duration outlasts the 10-tick gap, so the
     * snare never lapses while a mob stays in. The distance test trims the square search box to a
     * circle. Damage is credited to the owner only when it is a server player.
     */
    private void yrdenTrapTick() {
        if (!(level() instanceof ServerLevel server)) return;
        Entity owner = owner();
        double r = Math.max(2.0, radius());
        // Re-apply the snare every half second to anything standing in the field.
        if (tickCount % 10 == 0) {
            for (LivingEntity target : server.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(r, 2.0, r),
                    e -> e.isAlive() && e != owner && !(e instanceof net.minecraft.world.entity.player.Player))) {
                double dx = target.getX() - getX();
                double dz = target.getZ() - getZ();
                if (dx * dx + dz * dz > r * r) continue;
                target.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 30, 2));
                target.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.WEAKNESS, 30, 0));
                if (owner instanceof ServerPlayer sp) {
                    target.hurt(damageSources().indirectMagic(this, sp), 2f);
                } else {
                    target.hurt(damageSources().magic(), 2f);
                }
                target.hurtMarked = true;
            }
        }
        // Three rune points circling the edge of the field.
        double ang = tickCount * 0.5;
        for (int i = 0; i < 3; i++) {
            double a = ang + i * (Math.PI * 2 / 3);
            double px = getX() + Math.cos(a) * r * 0.9;
            double pz = getZ() + Math.sin(a) * r * 0.9;
            server.sendParticles(ParticleTypes.WITCH, px, getY() + 0.1, pz, 1, 0, 0.05, 0, 0.01);
            server.sendParticles(ParticleTypes.ENCHANT, px, getY() + 0.7, pz, 1, 0, 0, 0, 0.02);
        }
    }

    /**
     * Grasp of the Dead: roots, weakens and slowly damages every non-player mob caught in
     * the field.
     */
    private void graspOfDeadTick() {
        // Same 10-tick, circular, players-excluded pattern as the Yrden field, with stronger
        // effects and 3 damage per pulse.
        if (!(level() instanceof ServerLevel server)) return;
        Entity owner = owner();
        double r = Math.max(2.0, radius());
        if (tickCount % 10 == 0) {
            for (LivingEntity target : server.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(r, 2.0, r),
                    e -> e.isAlive() && e != owner && !(e instanceof net.minecraft.world.entity.player.Player))) {
                double dx = target.getX() - getX();
                double dz = target.getZ() - getZ();
                if (dx * dx + dz * dz > r * r) continue;
                target.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 30, 6));
                target.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.JUMP, 30, 128));
                target.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.WEAKNESS, 30, 1));
                if (owner instanceof ServerPlayer sp) {
                    target.hurt(damageSources().indirectMagic(this, sp), 3f);
                } else {
                    target.hurt(damageSources().magic(), 3f);
                }
                // Damp horizontal motion and cancel any upward motion.
                target.setDeltaMovement(target.getDeltaMovement().x * 0.2,
                        Math.min(0, target.getDeltaMovement().y),
                        target.getDeltaMovement().z * 0.2);
                target.hurtMarked = true;
            }
        }
        // Soul flames drifting up from the ground inside the field.
        for (int i = 0; i < 4; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            // Taking the square root of a uniform value spreads the flames evenly over the disc's
            // area instead of bunching them at the center.
            double rad = Math.sqrt(random.nextDouble()) * r;
            double px = getX() + Math.cos(a) * rad;
            double pz = getZ() + Math.sin(a) * rad;
            server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, px, getY() + 0.1, pz,
                    1, 0, 0.06, 0, 0.02);
            server.sendParticles(ParticleTypes.SOUL, px, getY() + 0.2, pz, 1, 0, 0.04, 0, 0.01);
        }
    }

    /**
     * The entity is never written to chunk saves. That is why the save hooks are empty and life
     * and travel need no persistence.
     */
    @Override
    public boolean shouldBeSaved() { return false; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // These defaults are what a freshly constructed entity carries until spawn and aim
        // overwrite them.
        builder.define(KIND, 0);
        builder.define(RADIUS, 1.0f);
        builder.define(MAX_LIFE, 40);
        builder.define(OWNER_ID, -1);
        builder.define(TRAVEL, new org.joml.Vector3f());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { }

    /**
     * Not pickable, so it cannot be targeted or struck through the crosshair.
     */
    @Override
    public boolean isPickable() { return false; }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return super.getAddEntityPacket(serverEntity);
    }
}
