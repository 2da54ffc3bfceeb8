/*
 * Server-side effects for a set of Hyuga abilities, each a static method run against the caster,
 * their PlayerDna and the server level. Every damaging hit uses indirectMagic damage sized by
 * scale, and foes come from a box search around the caster, then filtered by isFriendly and a
 * shape test for each ability. Twin Lion state sits in the caster's persistent NBT under two keys:
 * twinLionActivate writes them, tickTwinLion expires the buff or charges upkeep, and
 * isTwinLionActive and twinLionOnHit read them. Tenketsu stacks keyed by the caster's UUID link
 * chakraNeedles, which adds them, to hundredTwentyEight, which needs six on a non-boss target. The
 * private helpers only send particles.
 */
package com.selsania.fantasydna.hyuga;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.config.FantasyDnaConfig;
import com.selsania.fantasydna.entity.AnimeBossEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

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
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side effects of the Hyuga abilities.
 */
public final class HyugaAbilities {
    /**
     * Absolute game tick at which Twin Lion ends; a missing key reads as 0, which tickTwinLion
     * treats as inactive.
     */
    private static final String TWIN_LION_UNTIL = "fantasydnaTwinLionUntil";
    /**
     * Mana taken from victims during the current activation, counted across all victims and reset
     * to 0 by each activation.
     */
    private static final String TWIN_LION_DRAINED = "fantasydnaTwinLionDrained";

    private HyugaAbilities() {
    }

    /**
     * Frontal cone strike: center-weighted damage, knockback, slowness and weakness,
     * and shields of blocking players are disabled.
     */
    public static void mountainCrusher(ServerPlayer player, PlayerDna data, ServerLevel level) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        double range = 4.0;

        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
            player.getBoundingBox().inflate(range + 1.0), e -> e != player && e.isAlive())) {
            // Distance and angle are measured from the caster's eye to the target's mid-height;
            // the inflated box above only gathers candidates for this exact test.
            Vec3 toTarget = entity.position().add(0, entity.getBbHeight() * 0.5, 0).subtract(eye);
            double distance = toTarget.length();
            // A dot product of at least 0.6 with the unit look vector keeps targets within about
            // 53 degrees of the aim, a cone roughly 106 degrees wide.
            if (distance > range || look.dot(toTarget.normalize()) < 0.6 || isFriendly(player, entity)) {
                continue;
            }
            // Center-weighted profile: the cone's core hits much harder.
            boolean core = distance <= range * 0.5;
            // Within 2 blocks counts as core; with both damage multipliers at 1.0, scale gives
            // 1.65 × 7 = 11.55 damage in the core and 0.9 × 7 = 6.3 outside it.
            double damage = core ? 1.65 : 0.9;
            entity.hurt(player.damageSources().indirectMagic(player, player), scale(player, entity, damage));
            // knockback pushes opposite to the x/z it is given, so the negated look drives the
            // target along the caster's aim, away from them.
            entity.knockback(core ? 1.2 : 0.6, -look.x, -look.z);
            entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, core ? 60 : 30, core ? 2 : 1, false, true));
            entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, core ? 80 : 40, 0, false, true));
            // Pressure blast breaks shielding outright.
            if (entity instanceof Player guarded && guarded.isBlocking()) {
                guarded.disableShield();
            }
        }

        pressureTunnel(level, eye, look, range);
        com.selsania.fantasydna.entity.JutsuVfxEntity.spawn(level,
            com.selsania.fantasydna.entity.JutsuVfxEntity.Kind.MOUNTAIN_CONE, eye.add(look.scale(0.6)), 1.4F, 14, player).aim(look, 0.0);
        if (FantasyDnaConfig.WORLD_ALLOW_COSMETIC_GROUND_CRACKS.get()) groundCracks(level, player, look, range);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.0F, 0.6F);
    }

    /**
     * Full-circle strike: hits each entity around the caster once, erasing projectiles,
     * damaging and pulling in foes, and slowing the caster.
     */
    public static void protectingSixtyFour(ServerPlayer player, PlayerDna data, ServerLevel level) {
        double radius = 5.0;
        // Holds entities already handled so one on a sector boundary is not struck twice; friendly
        // living entities and other non-projectiles are never added, so later sectors just test
        // and skip them again.
        List<net.minecraft.world.entity.Entity> hit = new ArrayList<>();

        // 8 compass sectors, each swept once.
        for (int sector = 0; sector < 8; sector++) {
            // Sector k is centred on k × 45 degrees, measured from +x toward +z to match atan2(z,
            // x) below; a 22.5-degree half-width makes the eight sectors tile the full circle.
            double sectorAngle = sector * (Math.PI / 4.0);
            for (net.minecraft.world.entity.Entity nearby : level.getEntities(player,
                player.getBoundingBox().inflate(radius), net.minecraft.world.entity.Entity::isAlive)) {
                if (hit.contains(nearby)) continue;
                Vec3 to = nearby.position().subtract(player.position());
                double angle = Math.atan2(to.z, to.x);
                // Maps atan2's range of -π..π onto 0..2π so it compares directly with the sector
                // centres.
                if (angle < 0) angle += Math.PI * 2;
                // Example: an entity at 350 degrees is 350 from sector 0, wrapped to 10, inside
                // the half-width, so sector 0 takes it.
                double diff = Math.abs(angle - sectorAngle);
                // Wrap around so sector 0 also covers angles just below a full turn.
                if (Math.min(diff, Math.PI * 2 - diff) > Math.PI / 8.0) continue;
                if (nearby instanceof Projectile projectile) {
                    // Projectiles are removed rather than damaged, whoever fired them.
                    projectile.discard();
                    hit.add(nearby);
                } else if (nearby instanceof LivingEntity living && !isFriendly(player, living)) {
                    // 0.1375 × 7 ≈ 0.96 damage per foe before multipliers.
                    living.hurt(player.damageSources().indirectMagic(player, player), scale(player, living, 0.1375));
                    // Passing target minus caster makes knockback move the target toward the
                    // caster, a pull.
                    living.knockback(0.5, living.getX() - player.getX(), living.getZ() - player.getZ());
                    hit.add(nearby);
                }
            }
        }

        // The caster pays with 64 ticks of Slowness II, particles hidden.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 64, 1, false, false));
        domeLattice(level, player, radius);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 1.2F);
    }

    /**
     * Fires eight needles at visible targets within 12 blocks, nearest first, clearing
     * visible projectiles and adding tenketsu stacks. Returns false when there is no target.
     */
    public static boolean chakraNeedles(ServerPlayer player, PlayerDna data, ServerLevel level) {
        List<LivingEntity> targets = new ArrayList<>();
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(12.0), e -> e != player && e.isAlive())) {
            if (isFriendly(player, entity) || !player.hasLineOfSight(entity)) continue;
            targets.add(entity);
        }
        // Nearest first by squared distance, so the round-robin below starts on the closest
        // target.
        targets.sort(Comparator.comparingDouble(player::distanceToSqr));
        // Projectiles in sight are discarded before the empty-target check, so they are cleared
        // even when the method returns false.
        for (net.minecraft.world.entity.Entity incoming : level.getEntities(player, player.getBoundingBox().inflate(12.0),
            e -> e instanceof Projectile && player.hasLineOfSight(e))) {
            incoming.discard();
        }
        if (targets.isEmpty()) {
            return false;
        }

        int needles = 8;
        java.util.Map<LivingEntity, Integer> perTarget = new java.util.HashMap<>();
        // Needles past a target's cap of three are dropped, not given to another target: one
        // target takes 3 of 8, two take 3 each, three take 3, 3 and 2.
        for (int i = 0; i < needles; i++) {
            // Round-robin across targets, at most three needles each.
            LivingEntity target = targets.get(i % targets.size());
            int volleys = perTarget.getOrDefault(target, 0);
            if (volleys >= 3) continue;
            perTarget.put(target, volleys + 1);
            // 0.12 × 7 = 0.84 damage per needle before multipliers, plus one tenketsu stack for
            // this caster.
            target.hurt(player.damageSources().indirectMagic(player, player), scale(player, target, 0.12));
            HyugaTenketsu.addStacks(target, player.getUUID(), 1);
            needleTrail(level, player.getEyePosition(), target);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 0.7F, 2.0F);
        return true;
    }

    /**
     * Hits and pulls in every adjacent foe, then clears the caster's slowness, weakness
     * and nausea and dismounts them unless riding a boss.
     */
    public static void bodyBlow(ServerPlayer player, PlayerDna data, ServerLevel level) {
        for (LivingEntity nearby : level.getEntitiesOfClass(LivingEntity.class,
            player.getBoundingBox().inflate(3.5), e -> e != player && e.isAlive())) {
            if (isFriendly(player, nearby)) continue;
            // 0.35 × 7 = 2.45 damage before multipliers; the knockback pulls the foe toward the
            // caster.
            nearby.hurt(player.damageSources().indirectMagic(player, player), scale(player, nearby, 0.35));
            nearby.knockback(0.9, nearby.getX() - player.getX(), nearby.getZ() - player.getZ());
        }
        // Clearing: own debuffs and mounts.
        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        player.removeEffect(MobEffects.WEAKNESS);
        player.removeEffect(MobEffects.CONFUSION);
        // A caster riding an AnimeBossEntity stays mounted; any other mount is left.
        if (player.isPassenger() && !(player.getVehicle() instanceof com.selsania.fantasydna.entity.AnimeBossEntity)) {
            player.stopRiding();
        }
        // 24 particles 15 degrees apart on a 1.2-block ring at chest height.
        for (int i = 0; i < 24; i++) {
            double angle = i * Math.PI / 12.0;
            level.sendParticles(ParticleTypes.END_ROD, player.getX() + Math.cos(angle) * 1.2, player.getY() + 1.0,
                player.getZ() + Math.sin(angle) * 1.2, 1, 0.0, 0.0, 0.0, 0.05);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.9F, 1.5F);
    }

    /** 双獅子 Twin Lion Fists activation. */
    public static void twinLionActivate(ServerPlayer player, PlayerDna data, ServerLevel level) {
        // 160 ticks is 8 seconds at 20 ticks per second; storing an end tick lets isTwinLionActive
        // compare against game time with no per-tick counter.
        player.getPersistentData().putLong(TWIN_LION_UNTIL, level.getGameTime() + 160L);
        // Resetting the counter starts a fresh 15% drain cap for this activation.
        player.getPersistentData().putInt(TWIN_LION_DRAINED, 0);
        com.selsania.fantasydna.entity.JutsuVfxEntity.spawn(level,
            com.selsania.fantasydna.entity.JutsuVfxEntity.Kind.TWIN_LION, player.position(), 0.5F, 170, player);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.9F, 1.2F);
        player.displayClientMessage(Component.translatable("message.fantasydna.twin_lion_on"), true);
    }

    public static boolean isTwinLionActive(ServerPlayer player) {
        // A missing key reads as 0, so this is false before any activation and after the key is
        // removed.
        return player.level().getGameTime() < player.getPersistentData().getLong(TWIN_LION_UNTIL);
    }

    /** Drains upkeep every second; ends the buff when it expires, a combo starts or mana runs out. */
    public static void tickTwinLion(ServerPlayer player, PlayerDna data) {
        // Particles need a ServerLevel; on any other level this returns at once.
        if (!(player.level() instanceof ServerLevel level)) return;
        long until = player.getPersistentData().getLong(TWIN_LION_UNTIL);
        if (until == 0L) {
            return;
        }
        // Starting a combo (stage above 0) ends the buff just as expiry does: both keys are
        // cleared and the caster is told.
        if (level.getGameTime() >= until || data.getComboStage() > 0) {
            player.getPersistentData().remove(TWIN_LION_UNTIL);
            player.getPersistentData().remove(TWIN_LION_DRAINED);
            player.displayClientMessage(Component.translatable("message.fantasydna.twin_lion_off"), true);
            return;
        }
        // Upkeep of 4 mana is charged when the caster's own tickCount is a multiple of 20, so the
        // first charge lands up to 20 ticks after activation. Running short removes only the end
        // tick and syncs, with no message; the next activation resets the drain counter.
        if (player.tickCount % 20 == 0 && !data.consumeMana(4)) {
            player.getPersistentData().remove(TWIN_LION_UNTIL);
            com.selsania.fantasydna.network.ModNetwork.sync(player);
            return;
        }
        if (player.tickCount % 3 == 0) {
            // Aura particles every third tick.
            lionAura(level, player);
        }
    }

    /**
     * While Twin Lion is active, hits on players drain 3% of their current mana, capped
     * at 15% of their max mana per activation; 40% of the drain goes to the caster as
     * temporary mana. Fully sealed players are also weakened.
     */
    public static void twinLionOnHit(ServerPlayer player, PlayerDna data, LivingEntity target) {
        if (!isTwinLionActive(player)) {
            return;
        }
        // Only player victims lose mana or get weakened; other targets are unaffected here.
        if (target instanceof ServerPlayer victim) {
            com.selsania.fantasydna.capability.Dna.get(victim).ifPresent(victimData -> {
                // The counter lives on the caster, while the cap comes from the current victim's
                // max mana.
                int drainedSoFar = player.getPersistentData().getInt(TWIN_LION_DRAINED);
                int castCap = (int) Math.round(victimData.getMaxMana() * 0.15);
                if (drainedSoFar >= castCap) {
                    return;
                }
                // Example: a victim with 200 max and 100 current mana has a cap of 30 and loses
                // round(3.0) = 3 per hit, giving the caster round(1.2) = 1 temporary mana. Below
                // 17 current mana, 3% rounds to 0 and nothing is drained.
                int perHit = (int) Math.round(victimData.getMana() * 0.03);
                int drain = Math.min(perHit, castCap - drainedSoFar);
                if (drain <= 0) {
                    return;
                }
                victimData.consumeMana(drain);
                player.getPersistentData().putInt(TWIN_LION_DRAINED, drainedSoFar + drain);
                data.addTemporaryMana((int) Math.round(drain * 0.4));
                // Both sides are synced so each client sees its new mana.
                com.selsania.fantasydna.network.ModNetwork.sync(victim);
                com.selsania.fantasydna.network.ModNetwork.sync(player);
            });
            // Fully sealed players are weakened.
            if (HyugaTenketsu.getStacks(target, player.getUUID()) >= FantasyDnaConfig.TENKETSU_MAX_STACKS.get()) {
                // Weakness II for 2 seconds; this sits outside ifPresent, so it applies even when
                // the victim has no DNA data.
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 1, false, true));
            }
        }
    }

    /**
     * Finisher on a target with at least six tenketsu stacks (bosses need none): four
     * heavy hits, full seal stacks, extra debuffs on bosses, then the caster is exhausted.
     */
    public static boolean hundredTwentyEight(ServerPlayer player, PlayerDna data, ServerLevel level, LivingEntity target) {
        if (target == null || !target.isAlive()) {
            player.displayClientMessage(Component.translatable("message.fantasydna.no_target"), true);
            return false;
        }
        boolean boss = target instanceof AnimeBossEntity;
        int stacks = HyugaTenketsu.getStacks(target, player.getUUID());
        // Bosses skip the six-stack requirement.
        if (!boss && stacks < 6) {
            player.displayClientMessage(Component.translatable("message.fantasydna.palms_need_tenketsu"), true);
            return false;
        }
        for (int phase = 0; phase < 3; phase++) {
            // Cloud bursts sit at 0, 120 and 240 degrees, 1.6 blocks around the target. Each hit
            // is 0.8125 × 7 ≈ 5.69, so with the fourth hit below the total is about 22.75 before
            // multipliers.
            double angle = phase * (Math.PI * 2.0 / 3.0);
            Vec3 spot = target.position().add(Math.cos(angle) * 1.6, 0.0, Math.sin(angle) * 1.6);
            level.sendParticles(ParticleTypes.CLOUD, spot.x, spot.y + 1.0, spot.z, 20, 0.3, 0.5, 0.3, 0.05);
            // Cleared so the immunity from the previous hit cannot swallow this one.
            target.invulnerableTime = 0;
            target.hurt(player.damageSources().indirectMagic(player, player), scale(player, target, 0.8125));
        }
        // The fourth hit needs the same immunity reset as the three before it.
        target.invulnerableTime = 0;
        target.hurt(player.damageSources().indirectMagic(player, player), scale(player, target, 0.8125));
        // Adds the configured maximum number of stacks for this caster.
        HyugaTenketsu.addStacks(target, player.getUUID(), FantasyDnaConfig.TENKETSU_MAX_STACKS.get());
        if (boss) {
            // Bosses also get Weakness II and Slowness II for 12 seconds.
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 240, 1, false, true));
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 240, 1, false, true));
        }
        // Caster minus target here, so knockback pushes the target away from the caster.
        target.knockback(1.4, player.getX() - target.getX(), player.getZ() - target.getZ());
        data.setExhaustedTicks(40);
        // Ends any ongoing rotation channel.
        HyugaRotation.stop(player, data);
        collapseRings(level, target);
        level.playSound(null, target.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.0F, 0.7F);
        player.displayClientMessage(Component.translatable("message.fantasydna.exhausted"), true);
        return true;
    }

    private static boolean isFriendly(ServerPlayer player, LivingEntity target) {
        // Only players can count as friendly, and only with friendly fire off and an alliance;
        // allied mobs are always hit.
        return target instanceof Player && !FantasyDnaConfig.HYUGA_FRIENDLY_FIRE.get() && target.isAlliedTo(player);
    }

    private static float scale(ServerPlayer player, LivingEntity target, double base) {
        // Example: base 0.35 with Hyuga multiplier 1.5 and PvP multiplier 0.5 against a player
        // gives 0.35 × 7 × 1.5 × 0.5 ≈ 1.84.
        return (float) (base * 7.0 * FantasyDnaConfig.HYUGA_DAMAGE_MULTIPLIER.get()
            * (target instanceof Player ? FantasyDnaConfig.PVP_DAMAGE_MULTIPLIER.get() : FantasyDnaConfig.PVE_DAMAGE_MULTIPLIER.get()));
    }

    private static void pressureTunnel(ServerLevel level, Vec3 eye, Vec3 look, double range) {
        // Nine rings every 0.4 blocks from 0.6 to 3.8, six particles each, widening from about
        // 0.33 to 0.78 blocks; offsets use world axes, not ones turned to face the look.
        for (double d = 0.6; d <= range; d += 0.4) {
            Vec3 center = eye.add(look.scale(d));
            double radius = 0.25 + d * 0.14;
            for (int i = 0; i < 6; i++) {
                double angle = i * Math.PI / 3.0;
                level.sendParticles(ParticleTypes.CLOUD,
                    center.x + Math.cos(angle) * radius, center.y + Math.sin(angle) * radius * 0.7,
                    center.z + Math.sin(angle) * radius, 1, 0, 0, 0, 0.01);
            }
        }
    }

    private static void groundCracks(ServerLevel level, ServerPlayer player, Vec3 look, double range) {
        // Seven points every half block from 1 to 4; look is a 3D unit vector, so looking up or
        // down shortens the horizontal reach.
        for (double d = 1.0; d <= range; d += 0.5) {
            double x = player.getX() + look.x * d;
            double z = player.getZ() + look.z * d;
            double y = level.getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                net.minecraft.core.BlockPos.containing(x, player.getY(), z)).getY();
            // Skips columns whose surface is more than 3 blocks above or below the caster's feet.
            if (Math.abs(y - player.getY()) <= 3) {
                level.sendParticles(ParticleTypes.SMOKE, x, y + 0.05, z, 3, 0.2, 0, 0.2, 0.01);
            }
        }
    }

    private static void domeLattice(ServerLevel level, ServerPlayer player, double radius) {
        for (int i = 0; i < 8; i++) {
            double angle = i * Math.PI / 4.0;
            for (double h = 0.2; h <= 2.4; h += 0.4) {
                // Heights run 0.2 to 2.2; cos(h / 2.6) pulls the points inward as they rise, from
                // about 4.99 to about 3.31 blocks at radius 5, making a dome.
                double r = radius * Math.cos(h / 2.6);
                level.sendParticles(ParticleTypes.END_ROD, player.getX() + Math.cos(angle) * r,
                    player.getY() + h, player.getZ() + Math.sin(angle) * r, 1, 0, 0, 0, 0);
            }
        }
    }

    private static void needleTrail(ServerLevel level, Vec3 from, LivingEntity target) {
        // Twelve evenly spaced points end at 60% of the target's height, the last on the target,
        // followed by a crit burst there.
        Vec3 to = target.position().add(0, target.getBbHeight() * 0.6, 0);
        Vec3 step = to.subtract(from).scale(1.0 / 12.0);
        for (int i = 1; i <= 12; i++) {
            Vec3 p = from.add(step.scale(i));
            level.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }
        level.sendParticles(ParticleTypes.CRIT, to.x, to.y, to.z, 3, 0.1, 0.1, 0.1, 0.02);
    }

    private static void lionAura(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        // A horizontal vector perpendicular to the look, 0.45 long, marks two hands either side of
        // a point half a block ahead of the chest.
        Vec3 right = new Vec3(-look.z, 0.0, look.x).normalize().scale(0.45);
        Vec3 hands = player.position().add(0.0, 1.1, 0.0).add(look.scale(0.5));
        for (int side = -1; side <= 1; side += 2) {
            Vec3 p = hands.add(right.scale(side));
            level.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 2, 0.08, 0.08, 0.08, 0.005);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, p.x, p.y, p.z, 1, 0.06, 0.06, 0.06, 0.002);
        }
    }

    private static void collapseRings(ServerLevel level, LivingEntity target) {
        for (int ring = 0; ring < 3; ring++) {
            // Three rings shrink to 3.0, 2.2 and 1.4 blocks while rising 0.4, 0.9 and 1.4 above
            // the target's feet.
            double radius = 3.0 - ring * 0.8;
            for (int i = 0; i < 24; i++) {
                double angle = i * Math.PI / 12.0;
                level.sendParticles(ParticleTypes.END_ROD, target.getX() + Math.cos(angle) * radius,
                    target.getY() + 0.4 + ring * 0.5, target.getZ() + Math.sin(angle) * radius, 1, 0, 0, 0, 0);
            }
        }
    }
}
