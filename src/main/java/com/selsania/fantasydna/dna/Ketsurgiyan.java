/*
 * Holds the blood-themed abilities as static methods, each taking the casting server player and
 * its level. Most abilities gather living non-player entities, other than the caster, inside the
 * caster's or the target's bounding box grown by a fixed distance, then damage them, give them
 * effects or move them. Each ability then draws with the private particle helpers and plays a
 * sound. The targeted abilities return false and show a no-target message when given a null
 * target. Two abilities write a game-time deadline under the shared anti-heal key into an entity's
 * persistent data.
 */
package com.selsania.fantasydna.dna;

import com.selsania.fantasydna.capability.PlayerDna;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Ketsurgiyan — blood-themed abilities. */
public final class Ketsurgiyan {

    /**
     * Key in an entity's persistent data whose long value is the game time at which anti-heal
     * ends; set to the current game time plus 200 or 120 ticks.
     */
    public static final String ANTI_HEAL_TAG = "fantasydnaKetsurgiyanAntiHeal";

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private Ketsurgiyan() {
    }

    // ===== particle helpers =====

    /** Blood-red dust colour. */
    private static final Vector3f BLOOD = new Vector3f(0.62f, 0.04f, 0.05f);

    /**
     * Builds a dust particle in the BLOOD colour at the given size; each call makes a new options
     * object.
     */
    private static DustParticleOptions blood(float scale) {
        return new DustParticleOptions(BLOOD, scale);
    }

    /** A tight burst that reads as an impact of blood. */
    private static void bloodBurst(ServerLevel level, double x, double y, double z, int count, double spread) {
        // Vertical spread is 0.7 of the horizontal spread, so the burst is slightly flattened; the
        // obsidian tears use half the count, floored at one, so count 1 still gives 1 tear.
        level.sendParticles(blood(1.3f), x, y, z, count, spread, spread * 0.7, spread, 0.02);
        level.sendParticles(ParticleTypes.FALLING_OBSIDIAN_TEAR, x, y, z, Math.max(1, count / 2),
                spread * 0.6, spread * 0.5, spread * 0.6, 0.02);
    }

    /** A ring of blood around a centre — used for radial techs. */
    private static void bloodRing(ServerLevel level, Vec3 c, double radius, int points) {
        for (int i = 0; i < points; i++) {
            // Spaces the points evenly around the full circle, e.g. 24 points gives a step of 15
            // degrees; zero points draws nothing.
            double a = (i / (double) points) * Math.PI * 2.0;
            level.sendParticles(blood(1.4f), c.x + Math.cos(a) * radius, c.y + 0.15,
                    c.z + Math.sin(a) * radius, 1, 0.0, 0.03, 0.0, 0.0);
        }
    }

    /** A line of blood between two points — used for directed techs. */
    private static void bloodBeam(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        double len = delta.length();
        // Stops a zero-length beam, which would otherwise divide by a near-zero length when
        // building the step.
        if (len < 0.001) {
            return;
        }
        // Each step is 0.5 blocks along the beam; for a 20-block beam t runs 0, 0.5 … 19.5, giving
        // 40 particles, and the end point itself gets no particle.
        Vec3 step = delta.scale(0.5 / len);
        Vec3 pos = from;
        for (double t = 0; t < len; t += 0.5) {
            level.sendParticles(blood(1.2f), pos.x, pos.y, pos.z, 1, 0.03, 0.03, 0.03, 0.0);
            pos = pos.add(step);
        }
    }

    /** Reveals wounds: wounded entities nearby get Glowing; the weakest one glows longer and is slowed. */
    public static void bloodSense(ServerPlayer player, ServerLevel level) {
        // The search area is a box reaching 24 blocks past the player on every axis, not a sphere,
        // and skips all players.
        List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(24.0),
                e -> e != player && e.isAlive() && !(e instanceof Player));
        LivingEntity weakest = null;
        int marked = 0;
        for (LivingEntity e : nearby) {
            // Only damaged entities are marked and counted; full-health entities get nothing.
            if (e.getHealth() < e.getMaxHealth()) {
                e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 220, 0, false, false));
                marked++;
                // Uses a strict comparison, so among equal health fractions the first one found
                // stays the weakest.
                if (weakest == null || healthFraction(e) < healthFraction(weakest)) {
                    weakest = e;
                }
            }
        }
        if (weakest != null) {
            // The weakest also gets a longer glow than the 220 ticks given above, plus slowness at
            // amplifier 1.
            weakest.addEffect(new MobEffectInstance(MobEffects.GLOWING, 400, 0, false, false));
            weakest.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 1));
            level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, weakest.getX(), weakest.getEyeY(),
                    weakest.getZ(), 12, 0.3, 0.4, 0.3, 0.02);
            bloodBurst(level, weakest.getX(), weakest.getEyeY(), weakest.getZ(), 24, 0.4);
        }
        bloodRing(level, player.position(), 1.6, 24);
        level.sendParticles(blood(1.2f), player.getX(), player.getEyeY(), player.getZ(), 30,
                0.5, 0.5, 0.5, 0.02);
        level.sendParticles(ParticleTypes.DRAGON_BREATH, player.getX(), player.getEyeY(), player.getZ(),
                20, 0.5, 0.5, 0.5, 0.02);
        level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_HEARTBEAT,
                SoundSource.PLAYERS, 0.8f, 1.4f);
        // The count shown includes the weakest entity and is zero when nothing nearby is hurt.
        player.displayClientMessage(Component.translatable("message.fantasydna.blood_sense", marked), true);
    }

    /**
     * Treats a non-positive max health as full health (1) so the division never runs on zero.
     */
    private static float healthFraction(LivingEntity e) {
        return e.getMaxHealth() <= 0f ? 1f : e.getHealth() / e.getMaxHealth();
    }

    /** Damages and roots the target, and slows other foes close around it. */
    public static boolean bloodBind(ServerPlayer player, ServerLevel level, LivingEntity target) {
        // A null target gets only the message and no effects, and the caller receives false.
        if (target == null) {
            player.displayClientMessage(Component.translatable("message.fantasydna.no_target"), true);
            return false;
        }
        // The player is passed as both the direct and the causing entity of the magic damage.
        target.hurt(player.damageSources().indirectMagic(player, player), 8.0f);
        // Slowness at amplifier 5 for 40 ticks, together with zeroing horizontal motion below,
        // roots the target for two seconds.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 5));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 1));
        target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 40, 4));
        // Keeps vertical motion so a falling or jumping target still falls; hurtMarked is set so
        // the changed velocity is sent to clients.
        target.setDeltaMovement(0.0, target.getDeltaMovement().y, 0.0);
        target.hurtMarked = true;
        // Also slows other entities right next to the target.
        List<LivingEntity> chained = level.getEntitiesOfClass(LivingEntity.class,
                target.getBoundingBox().inflate(3.0),
                e -> e != player && e != target && e.isAlive() && !(e instanceof Player));
        // These entities come from a box 3 blocks around the target, excluding the target, the
        // caster and players, and get only a milder slowness.
        for (LivingEntity e : chained) {
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
        }
        bloodBurst(level, target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                44, 0.45);
        // The ring widens with the target, e.g. a width of 0.6 gives a radius of 0.54 + 0.6 =
        // 1.14.
        bloodRing(level, target.position(), target.getBbWidth() * 0.9 + 0.6, 20);
        level.playSound(null, target.blockPosition(), SoundEvents.SCULK_SHRIEKER_SHRIEK,
                SoundSource.PLAYERS, 0.7f, 1.6f);
        return true;
    }

    /** Buffs the wielder defensively and strikes the four nearest foes with wither and slowness. */
    public static void bloodBarrier(ServerPlayer player, ServerLevel level) {
        // The buffs last 200 ticks with visible particles; resistance is at amplifier 2 and
        // regeneration at amplifier 1.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 2, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 200, 0, false, true));
        player.clearFire();
        // Sorting by squared distance and keeping four picks the nearest foes; with fewer than
        // four in the box all of them are used.
        List<LivingEntity> attackers = level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(18.0),
                e -> e != player && e.isAlive() && !(e instanceof Player))
                .stream()
                .sorted(Comparator.comparingDouble(player::distanceToSqr))
                .limit(4)
                .toList();
        for (LivingEntity e : attackers) {
            e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 300, 0, false, false));
            e.addEffect(new MobEffectInstance(MobEffects.WITHER, 140, 1));
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 140, 1));
            // The effects are applied before the damage, so they are already active when the hit
            // lands.
            e.hurt(player.damageSources().indirectMagic(player, player), 6.0f);
            bloodBurst(level, e.getX(), e.getY() + e.getBbHeight() * 0.6, e.getZ(), 20, 0.35);
        }
        // Rings and a cloud of blood around the wielder.
        bloodRing(level, player.position(), 2.4, 40);
        bloodRing(level, player.position(), 1.5, 28);
        level.sendParticles(blood(1.4f), player.getX(), player.getY() + 1.0, player.getZ(), 90,
                0.8, 1.0, 0.8, 0.03);
        level.sendParticles(ParticleTypes.DRAGON_BREATH, player.getX(), player.getY() + 1.0,
                player.getZ(), 40, 0.8, 1.0, 0.8, 0.03);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 0.8f, 0.7f);
        // The number shown ranges from 0 to 4, the size of the limited list.
        player.displayClientMessage(Component.translatable("message.fantasydna.blood_barrier", attackers.size()), true);
    }

    /** Damages, debuffs and pulls in every nearby foe, marks them anti-heal, and heals and refills the wielder. */
    public static void rinneKetsurgiyan(ServerPlayer player, PlayerDna data, ServerLevel level) {
        // This one radius sets the search box, the ring spacing limit and the particle spread.
        double radius = 12.0;
        List<LivingEntity> foes = level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(radius),
                e -> e != player && e.isAlive() && !(e instanceof Player));
        int culled = 0;
        for (LivingEntity e : foes) {
            // Every foe in the box takes the same 40 damage, whatever its distance.
            e.hurt(player.damageSources().indirectMagic(player, player), 40.0f);
            e.addEffect(new MobEffectInstance(MobEffects.WITHER, 200, 2));
            e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 2));
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 3));
            // Anti-heal lasts until this game time.
            e.getPersistentData().putLong(ANTI_HEAL_TAG, e.level().getGameTime() + 200);
            // The pull points from the foe toward the caster; only its horizontal parts are used,
            // and 0.10 upward replaces its vertical part.
            Vec3 pull = player.position().subtract(e.position()).normalize().scale(0.6);
            e.setDeltaMovement(e.getDeltaMovement().add(pull.x, 0.10, pull.z));
            e.hurtMarked = true;
            culled++;
        }
        // Heal is 2 per foe capped at 12 (six foes reach the cap); mana is 12 per foe capped at
        // 80, e.g. 5 foes give 60 and 7 give 80.
        if (culled > 0) {
            // Heal and mana scale with the number hit, both capped.
            player.heal(Math.min(12.0f, culled * 2.0f));
            data.addMana(Math.min(80, culled * 12));
        }
        // Concentric rings every 2 blocks out to the radius.
        for (double ringRadius = 2.0; ringRadius <= radius; ringRadius += 2.0) {
            // ringRadius is 2, 4, up to 12, with 12 to 72 points, so spacing along each
            // ring stays even.
            bloodRing(level, player.position(), ringRadius, (int) (ringRadius * 6));
        }
        // The spread scales with the radius, 4.8 blocks horizontally here.
        level.sendParticles(blood(1.5f), player.getX(), player.getY() + 1.0, player.getZ(), 220,
                radius * 0.4, 1.2, radius * 0.4, 0.05);
        level.sendParticles(ParticleTypes.DRAGON_BREATH, player.getX(), player.getY() + 1.0,
                player.getZ(), 90, radius * 0.4, 1.2, radius * 0.4, 0.05);
        level.sendParticles(ParticleTypes.SCULK_SOUL, player.getX(), player.getY() + 1.0,
                player.getZ(), 90, radius * 0.5, 1.0, radius * 0.5, 0.02);
        level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM,
                SoundSource.PLAYERS, 1.0f, 0.8f);
        // culled equals the number of foes found, since every listed foe is counted.
        player.displayClientMessage(Component.translatable("message.fantasydna.rinne_ketsurgiyan", culled), true);
    }

    /** Shoots a beam of blood along the look direction; a hit target is damaged, withered and marked anti-heal. */
    public static boolean bloodLance(ServerPlayer player, ServerLevel level, LivingEntity target) {
        // The beam starts at the eye but reach is measured from the caster's feet position to the
        // target's position.
        Vec3 eye = player.getEyePosition();
        Vec3 dir = player.getLookAngle().normalize();
        // With a target 8 blocks away the beam is 8 blocks long along the look direction, which
        // need not pass through the target; without a target it is the full 20 blocks.
        double reach = target != null ? Math.min(20.0, player.position().distanceTo(target.position())) : 20.0;
        bloodBeam(level, eye, eye.add(dir.scale(reach)));
        // Drops tears at the beam's end point.
        level.sendParticles(ParticleTypes.FALLING_OBSIDIAN_TEAR,
                eye.x + dir.x * reach, eye.y + dir.y * reach, eye.z + dir.z * reach, 8, 0.15, 0.15, 0.15, 0.02);
        // The beam and tears are drawn before this check, so a miss still shows the effect.
        if (target == null) {
            player.displayClientMessage(Component.translatable("message.fantasydna.no_target"), true);
            return false;
        }
        // The hit applies no knockback or motion change, unlike the pulse and rinne abilities.
        target.hurt(player.damageSources().indirectMagic(player, player), 16.0f);
        target.addEffect(new MobEffectInstance(MobEffects.WITHER, 120, 1));
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 2));
        // Anti-heal for 120 ticks, counted in game time.
        target.getPersistentData().putLong(ANTI_HEAL_TAG, target.level().getGameTime() + 120);
        bloodBurst(level, target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                40, 0.4);
        level.playSound(null, target.blockPosition(), SoundEvents.TRIDENT_HIT, SoundSource.PLAYERS, 0.8f, 0.7f);
        return true;
    }

    /** A pulse of blood from the wielder — damages, withers, slows and pushes back every foe in reach. */
    public static void bloodPulse(ServerPlayer player, ServerLevel level) {
        // Radius 7 sets the search box, the outer ring and the particle spread.
        double radius = 7.0;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(radius),
                e -> e != player && e.isAlive() && !(e instanceof Player))) {
            e.hurt(player.damageSources().indirectMagic(player, player), 10.0f);
            e.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, 1));
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2));
            // Points from the caster to the foe, so foes are pushed away; the vertical part is
            // replaced by a 0.15 lift.
            Vec3 push = e.position().subtract(player.position()).normalize().scale(0.5);
            e.setDeltaMovement(e.getDeltaMovement().add(push.x, 0.15, push.z));
            e.hurtMarked = true;
        }
        // The outer ring uses 56 points at radius 7, and the inner ring 35 points at radius 4.2.
        bloodRing(level, player.position(), radius, (int) (radius * 8));
        bloodRing(level, player.position(), radius * 0.6, (int) (radius * 5));
        level.sendParticles(blood(1.5f), player.getX(), player.getY() + 1.0, player.getZ(), 130,
                radius * 0.4, 0.6, radius * 0.4, 0.05);
        level.sendParticles(ParticleTypes.DRAGON_BREATH, player.getX(), player.getY() + 0.5,
                player.getZ(), 40, radius * 0.4, 0.3, radius * 0.4, 0.02);
        level.playSound(null, player.blockPosition(), SoundEvents.SCULK_SHRIEKER_SHRIEK,
                SoundSource.PLAYERS, 0.9f, 0.9f);
    }
}
