/*
 * Runs the server side of the paladin abilities: two aimed strikes, an area heal, a taunt, a
 * toggled stance and two timed effects. Each cast applies damage, effects, particles and sounds at
 * once. Stance, consecration and avatar also rely on their tick methods being called repeatedly to
 * drain mana, count down or pulse damage. Stance state lives in PlayerDna, while consecration and
 * avatar state sit in the player's persistent NBT under the keys below. The private helpers
 * aimTarget and isFriendly are shared by the casts to pick a victim and to split allies from
 * enemies.
 */
package com.selsania.fantasydna.dna;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.entity.JutsuVfxEntity;
import com.selsania.fantasydna.network.ModNetwork;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Paladin arts: server-side effects, per-tick upkeep and targeting. Visuals use
 * {@link JutsuVfxEntity}.
 */
public final class PaladinArts {
    /**
     * Remaining lifetime of the consecrated zone in ticks; a missing key reads as 0 through
     * getInt, which tickConsecrate treats as no active zone.
     */
    private static final String CONSECRATE_TICKS = "fantasydnaConsecrateTicks";
    /**
     * Zone center coordinates are written once at cast and read back on every tick, so recasting
     * moves the single zone a player can have.
     */
    private static final String CONSECRATE_X = "fantasydnaConsecrateX";
    private static final String CONSECRATE_Y = "fantasydnaConsecrateY";
    private static final String CONSECRATE_Z = "fantasydnaConsecrateZ";
    /**
     * Absolute game time at which the avatar form ends; a missing key reads as 0, which is never
     * later than the current time, so the form counts as inactive.
     */
    private static final String AVATAR_UNTIL = "fantasydnaAvatarUntil";

    private PaladinArts() {
    }

    /** Smite: holy strike on the aimed target. Heavy vs undead, solid on all. */
    public static void smite(ServerPlayer player, ServerLevel level) {
        // Picks the nearest living entity inside an 18-block cone in front of the player's eyes.
        LivingEntity target = aimTarget(player, level, 18.0D);
        if (target == null) {
            player.displayClientMessage(Component.translatable("message.fantasydna.no_target"), true);
            return;
        }
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.SMITE_PILLAR,
                new Vec3(target.getX(), target.getY(), target.getZ()), 1.1F, 22, player);
        // Undead report inverted heal and harm, so they take 22 instead of 11 and also burn.
        boolean undead = target.isInvertedHealAndHarm();
        float damage = undead ? 22.0F : 11.0F;
        // Clearing the hurt cooldown lets the hit land even if the target was just damaged by
        // something else.
        target.invulnerableTime = 0;
        target.hurt(player.damageSources().indirectMagic(player, player), damage);
        if (undead) {
            target.igniteForSeconds(5.0F);
        }
        // Fourteen bursts spaced 0.5 apart form a column reaching 6.5 blocks above the target's
        // feet.
        for (int i = 0; i < 14; i++) {
            level.sendParticles(ParticleTypes.END_ROD, target.getX(), target.getY() + 0.5D * i, target.getZ(),
                    3, 0.2D, 0.1D, 0.2D, 0.01D);
        }
        level.sendParticles(ParticleTypes.FLASH, target.getX(), target.getY() + 1.0D, target.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.playSound(null, target.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0F, 0.8F);
    }

    /** Radiant Stance: toggle; slow but resistant while active (mana drain happens in {@link #tickStance}). */
    public static void toggleStance(ServerPlayer player, ServerLevel level, PlayerDna data) {
        boolean on = !data.isPaladinStanceActive();
        data.setPaladinStanceActive(on);
        // Slowness is removed on switch-off because tickStance keeps renewing it; the resistance
        // effect is left to run out on its own.
        if (!on) {
            player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        }
        // Sends the changed stance flag to the client.
        ModNetwork.sync(player);
        level.playSound(null, player.blockPosition(), on ? SoundEvents.SHIELD_BLOCK : SoundEvents.SHIELD_BREAK,
                SoundSource.PLAYERS, 0.9F, on ? 1.2F : 1.0F);
        player.displayClientMessage(Component.translatable(on ? "message.fantasydna.stance_on" : "message.fantasydna.stance_off"), true);
    }

    /** Server-tick drain + aura while the stance is active. */
    public static void tickStance(ServerPlayer player, PlayerDna data) {
        if (!data.isPaladinStanceActive()) {
            return;
        }
        // Costs 6 mana once every 20 ticks; if consumeMana fails, the stance switches off and the
        // sync runs before returning.
        if (player.tickCount % 20 == 0 && !data.consumeMana(6)) {
            data.setPaladinStanceActive(false);
            ModNetwork.sync(player);
            return;
        }
        // Both effects last 40 ticks and are reapplied on every active tick, so they stay up while
        // the stance holds; amplifier 1 means level II.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 40, 1, false, false));
        if (player.tickCount % 10 == 0 && player.serverLevel() != null) {
            player.serverLevel().sendParticles(ParticleTypes.END_ROD, player.getX(),
                    player.getY() + 1.0D, player.getZ(), 4, 0.5D, 0.6D, 0.5D, 0.01D);
        }
    }

    /**
     * Returns false when the player has no Dna capability attached.
     */
    public static boolean stanceActive(Player player) {
        return Dna.get(player).map(PlayerDna::isPaladinStanceActive).orElse(false);
    }

    /** Healing Hand: heal allies/pets, cleanse their debuffs, Regen pulse. */
    public static void healingHand(ServerPlayer player, ServerLevel level) {
        // Inflating the bounding box by 8 gives a cube, not a sphere, so allies near its corners
        // are reached slightly farther out than 8 blocks.
        double radius = 8.0D;
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.HEALING_BLOOM, player.position(), (float) radius * 0.8F, 30, player);
        for (LivingEntity ally : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(radius),
                e -> e.isAlive() && isFriendly(player, e))) {
            // isFriendly accepts the caster, so the caster is healed too. The chain that follows
            // collects harmful effects into a list before removing them, so the active-effect
            // collection is not changed while it is being streamed.
            ally.heal(8.0F);
            // Cleanse harmful effects.
            ally.getActiveEffects().stream().map(MobEffectInstance::getEffect)
                    .filter(eff -> eff.value().getCategory() == MobEffectCategory.HARMFUL)
                    .toList().forEach(ally::removeEffect);
            // Regeneration II for 100 ticks, on top of the flat 8 health.
            ally.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1, false, true));
            level.sendParticles(ParticleTypes.HEART, ally.getX(), ally.getY() + 1.4D, ally.getZ(), 6, 0.4D, 0.3D, 0.4D, 0.0D);
        }
        level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0D, player.getZ(), 50, 0.9D, 0.9D, 0.9D, 0.05D);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.9F, 1.5F);
    }

    /** Consecrated Ground: aimed zone — heal allies/Regen, wound enemies and burn undead ones. */
    public static void consecrate(ServerPlayer player, ServerLevel level) {
        // The ray is cast 14 blocks and ignores fluids; on a miss, the zone is centered on the
        // player's feet instead.
        HitResult hit = player.pick(14.0D, 1.0F, false);
        Vec3 point = hit.getType() == HitResult.Type.MISS ? player.position() : hit.getLocation();
        CompoundTag pd = player.getPersistentData();
        // The zone runs for 200 ticks; a second cast overwrites both the timer and the center.
        pd.putInt(CONSECRATE_TICKS, 200);
        pd.putDouble(CONSECRATE_X, point.x);
        pd.putDouble(CONSECRATE_Y, point.y);
        pd.putDouble(CONSECRATE_Z, point.z);
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.BLESSING_NOVA, new Vec3(point.x, point.y + 0.05D, point.z), 1.4F, 24, player);
        level.playSound(null, BlockPos.containing(point), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0F, 1.1F);
    }

    public static void tickConsecrate(ServerPlayer player, ServerLevel level) {
        CompoundTag pd = player.getPersistentData();
        int left = pd.getInt(CONSECRATE_TICKS);
        if (left <= 0) {
            return;
        }
        // The counter is decremented before the effects run, so a call made while left is 1 is the
        // final one.
        pd.putInt(CONSECRATE_TICKS, left - 1);
        Vec3 c = new Vec3(pd.getDouble(CONSECRATE_X), pd.getDouble(CONSECRATE_Y), pd.getDouble(CONSECRATE_Z));
        double r = 5.0D;
        // Pulses are keyed to the player's tickCount, so a 200-tick zone yields 10 pulses,
        // whatever the phase was at cast time.
        if (player.tickCount % 20 == 0) { // pulse once per second
            // A zero-size box at the center inflated by 5, 3 and 5 gives a 10 by 6 by 10 region.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(c, c).inflate(r, 3.0D, r), LivingEntity::isAlive)) {
                if (isFriendly(player, e)) {
                    e.heal(2.0F);
                    e.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, 0, false, true));
                } else {
                    // Every non-friendly living entity counts as an enemy here, so neutral animals
                    // and other players' pets take 3 damage per pulse.
                    e.hurt(player.damageSources().indirectMagic(player, player), 3.0F);
                    if (e.isInvertedHealAndHarm()) {
                        e.igniteForSeconds(3.0F);
                    }
                }
            }
        }
        // Rotating ground ring; a flash on the final tick.
        double ang = player.tickCount * 0.15D;
        for (int i = 0; i < 4; i++) {
            // Four points 90 degrees apart on the radius-5 circle, with the angle advancing 0.15
            // radians per tick, make the ring appear to spin.
            double a = ang + i * (Math.PI / 2.0D);
            level.sendParticles(ParticleTypes.END_ROD, c.x + Math.cos(a) * r, c.y + 0.1D, c.z + Math.sin(a) * r, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
        // Fires on the tick that takes the counter from 1 to 0.
        if (left <= 1) {
            level.sendParticles(ParticleTypes.FLASH, c.x, c.y + 0.5D, c.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /** Divine Challenge: taunt nearby mobs onto the player; grants resistance and absorption. */
    public static void challenge(ServerPlayer player, ServerLevel level) {
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.CHALLENGE_WAVE, player.position(), 8.0F, 26, player);
        int pulled = 0;
        // Every living Mob in the 16-block box is retargeted, and the count feeds the chat
        // message.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(16.0D), LivingEntity::isAlive)) {
            mob.setTarget(player);
            mob.setLastHurtByMob(player);
            pulled++;
        }
        // Resistance II for 10 seconds and Absorption III for 15 seconds.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 1, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 300, 2, false, true));
        level.sendParticles(ParticleTypes.ANGRY_VILLAGER, player.getX(), player.getY() + 1.6D, player.getZ(), 20, 0.8D, 0.4D, 0.8D, 0.0D);
        level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0D, player.getZ(), 40, 1.2D, 0.6D, 1.2D, 0.06D);
        level.playSound(null, player.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 1.0F, 1.4F);
        player.displayClientMessage(Component.translatable("message.fantasydna.challenge", pulled), true);
    }

    /** Judgement: heavy single-target; slams the facing enemy and briefly locks them (Slowness). */
    public static void judgement(ServerPlayer player, ServerLevel level) {
        LivingEntity target = aimTarget(player, level, 22.0D);
        if (target == null) {
            player.displayClientMessage(Component.translatable("message.fantasydna.no_target"), true);
            return;
        }
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.JUDGEMENT_HAMMER,
                new Vec3(target.getX(), target.getY(), target.getZ()), 1.4F, 30, player);
        target.invulnerableTime = 0;
        target.hurt(player.damageSources().indirectMagic(player, player), 18.0F);
        // Slowness amplifier 250 reduces movement speed to nothing, holding the target in place
        // for 30 ticks.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 250, false, false));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 1, false, true));
        target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 100, 0, false, true));
        // Condemnation AoE around the strike.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                target.getBoundingBox().inflate(3.5D), t -> t != player && t != target && t.isAlive() && !isFriendly(player, t))) {
            // The splash skips the caster, the main target and friendlies. It does not reset the
            // hurt cooldown, so an entity hit very recently may shrug it off.
            e.hurt(player.damageSources().indirectMagic(player, player), 7.0F);
        }
        // Twenty-two bursts 0.45 apart reach about 9.5 blocks above the target.
        for (int i = 0; i < 22; i++) {
            level.sendParticles(ParticleTypes.END_ROD, target.getX(), target.getY() + 0.45D * i, target.getZ(),
                    4, 0.25D, 0.1D, 0.25D, 0.01D);
        }
        level.sendParticles(ParticleTypes.EXPLOSION, target.getX(), target.getY() + 1.0D, target.getZ(), 3, 0.4D, 0.4D, 0.4D, 0.0D);
        level.playSound(null, target.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 1.0F, 1.3F);
        level.playSound(null, target.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.8F, 1.6F);
    }

    /** Avatar of the Order: timed self buffs, ally buffs, halo and dome visuals. */
    public static void avatar(ServerPlayer player, ServerLevel level) {
        // At 20 ticks per second, 400 ticks equal 20 seconds; the same value drives the effects,
        // both visuals and the stored end time.
        int duration = 400; // 20s
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.AVATAR_HALO, player.position(), 1.2F, duration, player);
        // Storing an absolute game time lets tickAvatar and avatarActive test expiry by simple
        // comparison, with no countdown to decrement.
        player.getPersistentData().putLong(AVATAR_UNTIL, level.getGameTime() + duration);
        // Amplifiers are zero-based: Resistance III, Strength II, Regeneration II and Absorption
        // IV, plus Fire Resistance.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, duration, 2, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, duration, 1, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, duration, 1, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, duration, 3, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, duration, 0, false, true));
        // Ally blessing bubble.
        for (LivingEntity ally : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(10.0D),
                e -> e.isAlive() && isFriendly(player, e) && e != player)) {
            ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, duration, 0, false, true));
            ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, duration, 0, false, true));
        }
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.AEGIS_DOME, player.position(), 1.5F, duration, player);
        level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0D, player.getZ(), 120, 1.0D, 1.2D, 1.0D, 0.08D);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.2F, 0.9F);
        player.displayClientMessage(Component.translatable("message.fantasydna.avatar_on"), true);
    }

    /** Pulse holy damage to nearby enemies while the Avatar form is up. */
    public static void tickAvatar(ServerPlayer player, ServerLevel level) {
        // Stops once the stored end time is at or before the current game time.
        if (player.getPersistentData().getLong(AVATAR_UNTIL) <= level.getGameTime()) {
            return;
        }
        // Damage pulses once every 20 of the player's ticks.
        if (player.tickCount % 20 != 0) {
            return;
        }
        // Enemies within a 4-block box take 4 damage, and undead among them also burn for 4
        // seconds.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(4.0D),
                t -> t != player && t.isAlive() && !isFriendly(player, t))) {
            e.hurt(player.damageSources().indirectMagic(player, player), 4.0F);
            if (e.isInvertedHealAndHarm()) {
                e.igniteForSeconds(4.0F);
            }
        }
        level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0D, player.getZ(), 12, 1.0D, 0.8D, 1.0D, 0.03D);
    }

    public static boolean avatarActive(Player player) {
        // Same expiry rule as tickAvatar, usable from either side through player.level().
        return player.getPersistentData().getLong(AVATAR_UNTIL) > player.level().getGameTime();
    }

    /**
     * The caster and any server player count as allies, as does a tamed animal only when its owner
     * UUID matches the caster. Everything else, including other players' pets, is treated as an
     * enemy.
     */
    private static boolean isFriendly(ServerPlayer caster, LivingEntity e) {
        if (e == caster) {
            return true;
        }
        if (e instanceof ServerPlayer) {
            return true; // other players count as allies
        }
        if (e instanceof TamableAnimal tame) {
            return tame.isTame() && caster.getUUID().equals(tame.getOwnerUUID());
        }
        return false;
    }

    /**
     * Collects live entities from a box around the player, keeps those whose eye lies within range
     * of the caster's eye and whose direction scores a dot product above 0.9 with the look vector,
     * then returns the closest by squared distance, or null. For example, a target 10 ahead and 3
     * to the side scores about 0.958 and passes, while one 10 ahead and 5 to the side scores about
     * 0.894 and is rejected.
     */
    private static LivingEntity aimTarget(ServerPlayer player, ServerLevel level, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        List<LivingEntity> found = level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(range), e -> e != player && e.isAlive());
        return found.stream()
                .filter(e -> {
                    // Measured eye to eye, so height differences count toward both the range and
                    // the angle tests.
                    Vec3 to = e.getEyePosition().subtract(eye);
                    return to.length() <= range && look.dot(to.normalize()) > 0.9D;
                })
                .min(Comparator.comparingDouble(player::distanceToSqr))
                .orElse(null);
    }
}
