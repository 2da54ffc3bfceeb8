package com.selsania.fantasydna.dna;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.config.FantasyDnaConfig;
import com.selsania.fantasydna.core.SoundCompat;
import com.selsania.fantasydna.entity.JutsuVfxEntity;
import com.selsania.fantasydna.entity.OwnedAllyRelations;
import com.selsania.fantasydna.entity.ThrownDraupnirEntity;
import com.selsania.fantasydna.event.DnaGameplayEvents;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.registry.ModEntities;
import com.selsania.fantasydna.registry.ModItems;
import com.selsania.fantasydna.world.TemporaryBlockReplacer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Weapon abilities, run on the server. Cosmetics are {@link JutsuVfxEntity}s or vanilla particles, so they
 * render for everyone.
 *
 * <p>Temporary ground changes go through {@link TemporaryBlockReplacer}, which restores the terrain on a timer.
 */
public final class WeaponArts {
    private WeaponArts() {
    }

    /**
     * Freezes the living entity you're looking at inside a frost dome and freezes the ground beneath it.
     * Fails with no target.
     */
    public static boolean frostBind(ServerPlayer player, ServerLevel level) {
        LivingEntity target = rayTarget(player, level, 18.0);
        if (target == null) {
            player.displayClientMessage(Component.translatable("message.fantasydna.no_target"), true);
            return false;
        }
        frost(player, target, 14.0F, 140, 3);
        // The dome scales to the target's width but is never smaller than 1.2. A 0.6-wide target
        // gets 1.2; a 1.95-wide one gets about 2.15.
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.FROST_DOME, target.position(), Math.max(1.2F, target.getBbWidth() * 1.1F), 100, target);
        // The ground stays frozen for 120 ticks, 20 longer than the 100-tick dome.
        TemporaryBlockReplacer.freezeGround(level, target.blockPosition(), 2, 120);
        level.sendParticles(ParticleTypes.SNOWFLAKE, target.getX(), target.getY() + 1.0, target.getZ(),
                60, 0.6, 0.8, 0.6, 0.1);
        level.playSound(null, target.blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.8F, 0.6F);
        return true;
    }

    /**
     * A wave of ice rolling out along the horizontal look direction, freezing the ground and chilling
     * enemies in a widening path. Stops at a wall or drop of more than three blocks.
     */
    public static void glacialWave(ServerPlayer player, ServerLevel level) {
        Vec3 look = player.getLookAngle().multiply(1, 0, 1).normalize();
        Vec3 origin = player.position();
        // Nine one-block steps along the flattened look direction, each sampling the nearest
        // motion-blocking surface around the caster's height.
        for (int step = 1; step <= 9; step++) {
            Vec3 at = origin.add(look.scale(step));
            BlockPos ground = surfaceNear(level, at.x, origin.y, at.z);
            // A rise or drop of more than three blocks from the caster's feet ends the whole wave;
            // later steps are not tried.
            if (Math.abs(ground.getY() - origin.y) > 3.0) break; // wall / cliff
            TemporaryBlockReplacer.freezeGround(level, ground, 1, 140);
            level.sendParticles(ParticleTypes.SNOWFLAKE, at.x, ground.getY() + 1.0, at.z, 14, 0.6, 0.5, 0.6, 0.06);
            // The hit box widens with distance: 0.95 at step 1, 2.15 at step 9.
            double width = 0.8 + step * 0.15;
            for (LivingEntity t : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(at.x, ground.getY(), at.z, at.x, ground.getY() + 2.0, at.z).inflate(width, 0.5, width),
                    e -> e != player && e.isAlive())) {
                frost(player, t, 8.0F, 100, 2);
            }
        }
        level.playSound(null, player.blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.9F, 0.5F);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.8F, 0.7F);
    }

    /**
     * A self-centred frost dome granting Resistance and Absorption for its duration.
     */
    public static void permafrost(ServerPlayer player, ServerLevel level) {
        int duration = 300;
        // Amplifier 1 gives level II of both Resistance and Absorption.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, duration, 1, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, duration, 1, false, true));
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.FROST_DOME, player.position(), 1.7F, duration, player);
        level.playSound(null, player.blockPosition(), SoundEvents.GLASS_PLACE, SoundSource.PLAYERS, 1.0F, 0.55F);
        level.sendParticles(ParticleTypes.SNOWFLAKE, player.getX(), player.getY() + 1.0, player.getZ(),
                50, 0.8, 1.0, 0.8, 0.06);
    }

    /**
     * A large radial frost blast: chills everything within eight blocks and freezes the ground around you.
     */
    public static void fimbulwinter(ServerPlayer player, ServerLevel level) {
        Vec3 center = player.position();
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(8.0), e -> e != player && e.isAlive())) {
            frost(player, target, 18.0F, 160, 3);
        }
        TemporaryBlockReplacer.freezeGround(level, BlockPos.containing(center), 8, 200);
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.FROST_DOME, center, 8.0F, 160, player);
        level.sendParticles(ParticleTypes.SNOWFLAKE, center.x, center.y + 1.2, center.z,
                260, 6.5, 1.5, 6.5, 0.16);
        level.playSound(null, player.blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.0F, 0.4F);
        level.playSound(null, player.blockPosition(), SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.PLAYERS, 0.6F, 1.6F);
    }

    /**
     * Single-target strike: calls a bolt down on the entity you're looking at, heavily damaging it.
     * Fails if you're not looking at anything.
     *
     * @return whether a target was struck
     */
    public static boolean thunderStrike(ServerPlayer player, ServerLevel level) {
        LivingEntity target = rayTarget(player, level, 24.0);
        if (target == null) {
            player.displayClientMessage(Component.translatable("message.fantasydna.no_target"), true);
            return false;
        }
        // Damage lands before the visual bolt; the bolt adds none.
        target.hurt(player.damageSources().lightningBolt(), 16.0F);
        boltAt(level, target.position());
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.STORM_VORTEX, target.position(),
                Math.max(1.0F, target.getBbWidth()), 40, target);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + 1.0, target.getZ(),
                50, 0.7, 0.9, 0.7, 0.25);
        return true;
    }

    // ===================== Toggle: Divine Strength =====================
    //
    // While active and a Mjolnir is in hand, it drains mana once a second and strikes nearby enemies with
    // a lightning arc. It ends when the hammer leaves your hand or mana runs out.

    /** Whether the player's main hand holds either Mjolnir. */
    public static boolean holdsAuraHammer(LivingEntity player) {
        // Only the main hand is checked; a hammer in the off hand does not count.
        return player.getMainHandItem().is(ModItems.MJOLNIR.get()) || player.getMainHandItem().is(ModItems.MJOLNIR_GOW.get());
    }

    /**
     * Toggles Divine Strength, spawning a {@link JutsuVfxEntity.Kind#DIVINE_AURA} when it turns on.
     * Turning it on requires holding a Mjolnir.
     */
    public static void toggleDivineAura(ServerPlayer player, PlayerDna data, ServerLevel level) {
        // Only turning the aura on needs a hammer; turning it off always works, even empty-handed.
        if (!data.isDivineAuraActive() && !holdsAuraHammer(player)) return; // need a hammer to turn it on
        boolean turningOn = !data.isDivineAuraActive();
        data.setDivineAuraActive(turningOn);
        if (turningOn) {
            JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.DIVINE_AURA, player.position(), 1.6F, 36000, player);
            level.playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 0.8F, 1.4F);
        } else {
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.8F, 1.2F);
        }
        player.displayClientMessage(Component.translatable(turningOn
                ? "message.fantasydna.divine_aura_on" : "message.fantasydna.divine_aura_off"), true);
    }

    /**
     * Per-tick upkeep. Once a second, while active and the hammer is in hand, drains mana and strikes nearby
     * non-friendly entities with a lightning arc and a brief root.
     */
    public static void tickDivineAura(ServerPlayer player, PlayerDna data) {
        if (!data.isDivineAuraActive()) return;
        // Losing the hammer ends the aura without refunding or charging mana, and tracking players
        // are synced so the aura state updates for them.
        if (!holdsAuraHammer(player)) {
            data.setDivineAuraActive(false);
            ModNetwork.syncTracking(player);
            return;
        }
        // The hammer check runs above this gate, so dropping the hammer ends the aura on that tick
        // rather than at the next whole second.
        if (player.tickCount % 20 != 0) return; // once a second
        ServerLevel level = player.serverLevel();
        // Upkeep is 10 mana, minus 2 per reduction level, never below 2: level 0 costs 10, level 3
        // costs 4, and level 4 or more costs 2.
        if (!data.consumeMana(Math.max(2, 10 - data.getUpkeepReduction("tanri_divine_strength") * 2))) {
            data.setDivineAuraActive(false); // out of mana
            player.displayClientMessage(Component.translatable("message.fantasydna.divine_aura_off"), true);
            ModNetwork.syncTracking(player);
            return;
        }
        // Strike every enemy near the player: a lightning arc to it, then root it.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(player.position().add(-2.5, -2.5, -2.5), player.position().add(2.5, 2.5, 2.5)),
                e -> e != player && e.isAlive()
                        && !OwnedAllyRelations.areFriendly(player, e)
                        && !DnaGameplayEvents.isKamuiPhased(e))) {
            target.hurt(player.damageSources().lightningBolt(), 5.0F);
            Vec3 origin = player.getEyePosition().add(0.0, -0.35, 0.0); // just below eye level
            Vec3 delta = target.getBoundingBox().getCenter().subtract(origin);
            // The arc starts just below the eyes; its size is the distance to the target's centre,
            // and it is aimed along that same vector.
            JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.LIGHTNING_ARC, origin, (float) delta.length(), 8, player).aim(delta, 0.0);
            // Two ticks is shorter than the one-second strike interval, so targets are held only
            // briefly at each pulse.
            root(target, 2); // hold them for 0.1s
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + 1.0, target.getZ(),
                    18, 0.3, 0.6, 0.3, 0.25);
        }
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY() + 1.0, player.getZ(),
                10, 0.6, 0.9, 0.6, 0.1);
        level.playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.35F, 1.8F);
        ModNetwork.sync(player);
    }

    /**
     * Storm dash: launches you along your look direction in a riptide spin, shocking and rooting every
     * enemy along the dash line.
     */
    public static void stormDash(ServerPlayer player, ServerLevel level) {
        // The vertical look component is scaled to 0.35, which keeps the dash mostly horizontal
        // while still allowing some climb or dive.
        Vec3 look = player.getLookAngle().multiply(1, 0.35, 1).normalize();
        Vec3 from = player.position();
        // Dash damage + crowd control along the dash line.
        for (LivingEntity t : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(from, from.add(look.scale(7.0))).inflate(1.6), e -> e != player && e.isAlive())) {
            t.hurt(player.damageSources().lightningBolt(), 10.0F);
            root(t, 10);                    // 0.5s root
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, t.getX(), t.getY() + 1.0, t.getZ(),
                    24, 0.4, 0.6, 0.4, 0.25);
        }
        player.setDeltaMovement(look.scale(2.8).add(0, 0.1, 0));
        // Marking the player as hurt makes the server send the new velocity to the client; without
        // it the dash would not move the player.
        player.hurtMarked = true;
        // Riptide spin with the held weapon.
        player.startAutoSpinAttack(14, 0.0F, player.getMainHandItem());
        // Lightning trail along the line for the cosmetic.
        for (int i = 0; i <= 7; i++) {
            Vec3 at = from.add(look.scale(i));
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y + 1.0, at.z, 8, 0.25, 0.5, 0.25, 0.12);
        }
        level.playSound(null, player.blockPosition(), SoundCompat.ev(SoundEvents.TRIDENT_RIPTIDE_3), SoundSource.PLAYERS, 0.9F, 1.4F);
        level.playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.6F, 1.6F);
    }

    /**
     * Pins a target in place: zeroes its velocity and applies heavy Slowness and Mining Fatigue for
     * {@code ticks} server ticks (20 = 1s).
     */
    private static void root(LivingEntity target, int ticks) {
        // Zeroing velocity and setting hurtMarked stops current motion on the client too. Slowness
        // and Mining Fatigue at amplifier 9 are level X.
        target.setDeltaMovement(Vec3.ZERO);
        target.hurtMarked = true;
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 9, false, false));
        target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, ticks, 9, false, false));
    }

    /**
     * Strikes everything within eight blocks with lightning for the configured damage, and calls a ring of
     * bolts around you.
     */
    public static void thunderUltimate(ServerPlayer player, ServerLevel level) {
        Vec3 center = player.position();
        for (LivingEntity t : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(8.0), e -> e != player && e.isAlive())) {
            // The config value is unboxed to int and widened to float for hurt.
            t.hurt(player.damageSources().lightningBolt(), FantasyDnaConfig.THUNDER_ULTIMATE_DAMAGE.get());
            boltAt(level, t.position());
        }
        for (int i = 0; i < 8; i++) {
            // Eight visual bolts at 45-degree steps, 5 blocks from the caster.
            double a = Math.PI * i / 4.0;
            boltAt(level, center.add(Math.cos(a) * 5.0, 0, Math.sin(a) * 5.0));
        }
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.STORM_VORTEX, center, 7.0F, 120, player);
        level.playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 1.0F, 0.7F);
    }

    // ===================== Draupnir spear arts =====================

    /**
     * Throws a fan of five spears along your aim.
     */
    public static void spearVolley(ServerPlayer player, ServerLevel level) {
        ItemStack held = player.getMainHandItem();
        for (int i = -2; i <= 2; i++) {
            ThrownDraupnirEntity spear = new ThrownDraupnirEntity(ModEntities.THROWN_DRAUPNIR.get(), level, player, held.copyWithCount(1));
            // Yaw offsets of -18, -9, 0, 9 and 18 degrees spread the fan. Each spear carries its
            // own one-item copy, and the held stack is left as it is.
            spear.shootFromRotation(player, player.getXRot(), player.getYRot() + i * 9.0F, 0.0F, 2.3F, 0.6F);
            level.addFreshEntity(spear);
        }
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY() + 1.4, player.getZ(),
                20, 0.8, 0.4, 0.8, 0.05);
        level.playSound(null, player.blockPosition(), SoundCompat.ev(SoundEvents.TRIDENT_THROW), SoundSource.PLAYERS, 1.0F, 0.9F);
        level.playSound(null, player.blockPosition(), SoundCompat.ev(SoundEvents.TRIDENT_THROW), SoundSource.PLAYERS, 1.0F, 1.3F);
    }

    /**
     * Plants a ring of spears around you, damaging and pushing outward anything standing where one lands.
     */
    public static void spearWall(ServerPlayer player, ServerLevel level) {
        ItemStack held = player.getMainHandItem();
        Vec3 center = player.position();
        for (int i = 0; i < 8; i++) {
            // Eight slots 45 degrees apart, 2.6 blocks from the centre.
            double a = Math.PI * i / 4.0;
            double x = center.x + Math.cos(a) * 2.6;
            double z = center.z + Math.sin(a) * 2.6;
            BlockPos ground = surfaceNear(level, x, center.y, z);
            // Unlike the glacial wave, a slot on a cliff or wall is skipped and the rest of the
            // ring is still placed.
            if (Math.abs(ground.getY() - center.y) > 3.0) continue;
            ThrownDraupnirEntity spear = new ThrownDraupnirEntity(ModEntities.THROWN_DRAUPNIR.get(), level, player, held.copyWithCount(1));
            spear.plant(new Vec3(x, ground.getY(), z), (float) Math.toDegrees(a));
            level.addFreshEntity(spear);
            // Shove anything standing in this slot straight outward.
            for (LivingEntity t : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(x, ground.getY(), z, x, ground.getY() + 2.0, z).inflate(1.0),
                    e -> e != player && e.isAlive())) {
                t.hurt(player.damageSources().thrown(spear, player), 6.0F);
                // The push points away from the caster's centre, not from the spear, so targets
                // are thrown outward from the ring.
                Vec3 push = t.position().subtract(center).normalize().scale(0.8);
                t.push(push.x, 0.3, push.z);
            }
        }
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.EMERALD_RING, center, 3.0F, 200, player);
        level.playSound(null, player.blockPosition(), SoundEvents.NETHERITE_BLOCK_PLACE, SoundSource.PLAYERS, 1.0F, 0.7F);
    }

    /**
     * Lunges you forward along your look direction, damaging and slowing whatever lies in your path.
     */
    public static void impaleDash(ServerPlayer player, ServerLevel level) {
        // As with the storm dash, the vertical component is damped (here to 0.2), and hits are
        // dealt from the start position before the lunge.
        Vec3 look = player.getLookAngle().multiply(1, 0.2, 1).normalize();
        Vec3 from = player.position();
        for (LivingEntity t : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(from, from.add(look.scale(5.0))).inflate(1.0), e -> e != player && e.isAlive())) {
            t.hurt(player.damageSources().playerAttack(player), 12.0F);
            t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1, false, true));
            level.sendParticles(ParticleTypes.CRIT, t.getX(), t.getY() + 1.0, t.getZ(), 16, 0.3, 0.5, 0.3, 0.15);
        }
        player.setDeltaMovement(look.scale(2.2).add(0, 0.1, 0));
        player.hurtMarked = true;
        for (int i = 0; i <= 5; i++) {
            Vec3 at = from.add(look.scale(i));
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, at.x, at.y + 1.0, at.z, 6, 0.2, 0.4, 0.2, 0.03);
        }
        level.playSound(null, player.blockPosition(), SoundCompat.ev(SoundEvents.TRIDENT_RIPTIDE_2), SoundSource.PLAYERS, 0.9F, 1.2F);
    }

    /**
     * Emerald Nova: every stuck spear you own nearby fires its nova pulse. Fails if none are planted.
     *
     * @return whether at least one spear pulsed
     */
    public static boolean emeraldNova(ServerPlayer player, ServerLevel level) {
        List<ThrownDraupnirEntity> stuck = level.getEntitiesOfClass(ThrownDraupnirEntity.class,
                player.getBoundingBox().inflate(256.0), e -> e.isOwnedBy(player) && e.isStuck());
        if (stuck.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.fantasydna.no_stuck_spears"), true);
            return false;
        }
        for (ThrownDraupnirEntity spear : stuck) {
            spear.novaPulse(level);
            JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.EMERALD_RING, spear.position(), 1.6F, 25, player);
        }
        return true;
    }

    /**
     * Ground slam at your feet: damages and knocks back everything close around you, harder the closer
     * they stand.
     */
    public static void draupnirGroundSlam(ServerPlayer player, ServerLevel level) {
        double x = player.getX(), y = player.getY(), z = player.getZ();
        for (LivingEntity t : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(2.6), e -> e != player && e.isAlive())) {
            double dist = Math.sqrt(t.distanceToSqr(x, y, z));
            // Damage falls off linearly from 9 at the centre to 2 at 2.6 blocks. At 1.3 blocks it
            // is 5.5. The box is grown around the player's whole hitbox, so corner targets can be
            // farther than 2.6; the min clamps them to 2.
            float damage = (float) (7.0 * (1.0 - Math.min(1.0, dist / 2.6))) + 2.0F; // harder in close
            t.hurt(player.damageSources().playerAttack(player), damage);
            // A target standing exactly on the player normalizes to a zero vector and gets only
            // the upward push.
            Vec3 push = t.position().subtract(x, y, z).normalize().scale(0.7);
            t.push(push.x, 0.4, push.z);
        }
        // Concentric particle rings around you.
        for (int ring = 0; ring < 2; ring++) {
            double radius = 1.0 + ring * 1.1;
            for (int i = 0; i < 20; i++) {
                double a = Math.PI * i / 10.0;
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, x + Math.cos(a) * radius, y + 0.15,
                        z + Math.sin(a) * radius, 1, 0.0, 0.02, 0.0, 0.01);
            }
        }
        level.sendParticles(ParticleTypes.CRIT, x, y + 0.2, z, 30, 1.0, 0.2, 1.0, 0.25);
        level.sendParticles(ParticleTypes.EXPLOSION, x, y + 0.3, z, 3, 0.5, 0.1, 0.5, 0.0);
        level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_HIT_GROUND, SoundSource.PLAYERS, 1.0F, 0.6F);
        level.playSound(null, player.blockPosition(), SoundCompat.ev(SoundEvents.GENERIC_EXPLODE), SoundSource.PLAYERS, 0.55F, 1.7F);
    }

    // ===================== Toggle: Spartan Rage =====================
    //
    // While active: Strength and Speed, paid for with mana once a second, until toggled off or mana runs out.

    /** Toggles Spartan Rage, conjuring a {@link JutsuVfxEntity.Kind#RAGE_AURA} while it burns. */
    public static void toggleSpartanRage(ServerPlayer player, PlayerDna data, ServerLevel level) {
        boolean turningOn = !data.isSpartanRageActive();
        data.setSpartanRageActive(turningOn);
        if (turningOn) {
            JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.RAGE_AURA, player.position(), 1.1F, 36000, player);
            level.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 1.0, player.getZ(),
                    50, 0.5, 0.9, 0.5, 0.08);
            level.playSound(null, player.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 0.9F, 1.3F);
        } else {
            level.playSound(null, player.blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.8F, 0.8F);
        }
        player.displayClientMessage(Component.translatable(turningOn
                ? "message.fantasydna.rage_on" : "message.fantasydna.rage_off"), true);
    }

    /** Per-tick upkeep: once a second drains mana and refreshes Strength/Speed plus a flame wisp. */
    public static void tickSpartanRage(ServerPlayer player, PlayerDna data) {
        if (!data.isSpartanRageActive()) return;
        if (player.tickCount % 20 != 0) return; // once a second
        ServerLevel level = player.serverLevel();
        // Same cost curve as Divine Strength: 10 at level 0, falling by 2 per level to a floor of
        // 2.
        if (!data.consumeMana(Math.max(2, 10 - data.getUpkeepReduction("weapon_spartan_rage") * 2))) {
            data.setSpartanRageActive(false);
            player.displayClientMessage(Component.translatable("message.fantasydna.rage_off"), true);
            ModNetwork.syncTracking(player);
            return;
        }
        // The buffs last 45 ticks but are refreshed every 20, so they never lapse while mana
        // holds. Once the rage ends, they fade within 45 ticks.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 45, 1, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 45, 0, false, false));
        level.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 1.0, player.getZ(),
                8, 0.4, 0.8, 0.4, 0.02);
        ModNetwork.sync(player);
    }

    // ===================== Chaos arts =====================

    /**
     * Starts a meteor storm centred nine blocks ahead of you, via {@link WizardArts#beginStorm}.
     */
    public static void chaosMeteor(ServerPlayer player, ServerLevel level) {
        Vec3 centre = player.position().add(player.getLookAngle().multiply(1, 0, 1).normalize().scale(9.0));
        WizardArts.beginStorm(player, level, centre, 70, 8, 7.0, 14.0F, 2.6F, 6);
        level.playSound(null, player.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.0F, 0.5F);
        level.playSound(null, player.blockPosition(), SoundCompat.ev(SoundEvents.GENERIC_EXPLODE), SoundSource.PLAYERS, 0.8F, 0.6F);
    }

    /**
     * Spinning Chaos: a point-blank spin that damages, ignites and shoves back everything close around you,
     * unless a water dragon barrier blocks the line of sight.
     */
    public static void spinningChaos(ServerPlayer player, ServerLevel level) {
        player.startAutoSpinAttack(16, 0.0F, player.getMainHandItem());
        for (LivingEntity t : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(4.0), e -> e != player && e.isAlive())) {
            // A target behind a water dragon barrier is skipped completely: no damage, fire or
            // push.
            if (WaterDragonBarrier.blocks(level, player.getEyePosition(), t.getEyePosition())) continue;
            t.hurt(player.damageSources().playerAttack(player), 9.0F);
            t.igniteForSeconds(4.0F);
            Vec3 push = t.position().subtract(player.position()).normalize().scale(0.8);
            t.push(push.x, 0.3, push.z);
        }
        // Two rings of flame, at radius 1.5 and 3.5.
        for (double radius = 1.5; radius <= 3.5; radius += 2.0) {
            for (int i = 0; i < 24; i++) {
                double a = Math.PI * i / 12.0;
                level.sendParticles(ParticleTypes.FLAME, player.getX() + Math.cos(a) * radius,
                        player.getY() + 1.1, player.getZ() + Math.sin(a) * radius, 2, 0.08, 0.1, 0.08, 0.02);
            }
        }
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, player.getX(), player.getY() + 1.1, player.getZ(),
                10, 1.8, 0.3, 1.8, 0.0);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 0.8F);
        level.playSound(null, player.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.8F, 1.1F);
    }

    // ===================== shared frost-effect helper =====================

    /** Chills one target: magic damage, Slowness, Weakness and a short burst of Mining Fatigue. */
    private static void frost(ServerPlayer player, LivingEntity target, float damage, int ticks, int slowLevel) {
        // The caster is passed as both the direct and indirect source, so the damage is credited
        // to them.
        target.hurt(player.damageSources().indirectMagic(player, player), damage);
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, slowLevel, false, true));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ticks, 1, false, true));
        // Mining Fatigue runs a quarter of the chill: 140 ticks gives 35, 100 gives 25. Amplifier
        // 8 is level IX.
        target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, ticks / 4, 8, false, true));
    }

    // ===================== shared effect helpers =====================

    /**
     * The first open position resting on a motion-blocking block near the given height: climbs up
     * through solid blocks or drops down through open ones, at most four blocks either way.
     */
    private static BlockPos surfaceNear(ServerLevel level, double x, double y, double z) {
        BlockPos pos = BlockPos.containing(x, y, z);
        for (int i = 0; i < 4 && Heightmap.Types.MOTION_BLOCKING_NO_LEAVES.isOpaque().test(level.getBlockState(pos)); i++) {
            pos = pos.above();
        }
        for (int i = 0; i < 4 && !Heightmap.Types.MOTION_BLOCKING_NO_LEAVES.isOpaque().test(level.getBlockState(pos.below())); i++) {
            pos = pos.below();
        }
        return pos;
    }

    /** Spawns a visual-only lightning bolt at a position. */
    private static void boltAt(ServerLevel level, Vec3 pos) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            bolt.moveTo(pos);
            // Visual-only bolts start no fires and deal no damage of their own; all lightning
            // damage in this class comes from the explicit hurt calls.
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
    }

    /** Raycast (clipped to the first block) for a {@link LivingEntity} the caster is looking at, or null. */
    private static LivingEntity rayTarget(ServerPlayer player, ServerLevel level, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = eye.add(look.scale(range));
        BlockHitResult blockHit = level.clip(
                new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, player));
        // Only look for an entity up to the first solid block (no shots through walls).
        double limit = blockHit.getType() == HitResult.Type.BLOCK
                ? blockHit.getLocation().distanceTo(eye) : range;
        // The search box is the player's box swept along the look ray and grown by 1, which finds
        // candidates near the ray. Returns null when nothing living is hit.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                level, player, eye, eye.add(look.scale(limit)),
                player.getBoundingBox().expandTowards(look.scale(limit)).inflate(1.0),
                e -> e instanceof LivingEntity living && living.isAlive() && e != player);
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    /**
     * Grasp of the Dead: conjures a {@link JutsuVfxEntity.Kind#GRASP_OF_DEAD} field at the looked-at point,
     * or four blocks ahead of you when nothing is in reach.
     */
    public static void graspOfDead(ServerPlayer player, ServerLevel level) {
        Vec3 look = player.getLookAngle();
        HitResult hit = player.pick(16.0, 1.0F, false);
        // On a miss the raw look x and z are scaled by 4, so the offset shrinks as you look up or
        // down. At 60 degrees of pitch it is only 2 blocks.
        Vec3 point = hit.getType() == HitResult.Type.MISS
                ? player.position().add(look.x * 4.0, 0.0, look.z * 4.0) : hit.getLocation();
        // Raised 0.02 so the field sits just above the hit surface.
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.GRASP_OF_DEAD, new Vec3(point.x, point.y + 0.02, point.z),
                3.5F, 120, player);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, point.x, point.y + 0.3, point.z,
                50, 2.0, 0.2, 2.0, 0.03);
        level.sendParticles(ParticleTypes.SOUL, point.x, point.y + 0.3, point.z,
                40, 2.0, 0.2, 2.0, 0.02);
        level.playSound(null, BlockPos.containing(point), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 0.7F, 1.4F);
        level.playSound(null, BlockPos.containing(point), SoundCompat.ev(SoundEvents.SOUL_ESCAPE),
                SoundSource.PLAYERS, 1.0F, 0.6F);
    }

    /**
     * Aegis: marks the player with an aegis expiry tick in persistent data and grants Absorption for the
     * same duration, shown by an {@link JutsuVfxEntity.Kind#AEGIS_DOME}.
     */
    public static void aegisBarrier(ServerPlayer player, ServerLevel level) {
        int duration = 120; // 6s
        // Stores an absolute expiry in game time. At game time 1000 the aegis runs until 1120.
        player.getPersistentData().putLong("fantasydnaAegisUntil", level.getGameTime() + duration);
        // Amplifier 2 = 12 absorption points.
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, duration, 2, false, false));
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.AEGIS_DOME, player.position(), 1.3F, duration, player);
        level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0, player.getZ(),
                40, 0.6, 0.9, 0.6, 0.04);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 0.9F, 1.2F);
    }

    /**
     * Divine Blessing: heals, cleanses harmful effects from and buffs every friendly entity within eight
     * blocks (the caster, players and the caster's own tames).
     */
    public static void divineBlessing(ServerPlayer player, ServerLevel level) {
        double radius = 8.0;
        for (LivingEntity ally : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(radius), e -> e.isAlive() && isFriendly(player, e))) {
            ally.heal(10.0F);
            cleanseHarmful(ally);
            ally.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 120, 1, false, true));
            ally.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 300, 1, false, true));
            ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 120, 0, false, true));
            ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 120, 0, false, true));
        }
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.BLESSING_NOVA, player.position(), 1.4F, 24, player);
        level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0, player.getZ(),
                80, 1.0, 1.2, 1.0, 0.06);
        level.sendParticles(ParticleTypes.HEART, player.getX(), player.getY() + 1.5, player.getZ(),
                12, 0.8, 0.6, 0.8, 0.0);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT,
                SoundSource.PLAYERS, 1.0F, 1.3F);
        level.playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP,
                SoundSource.PLAYERS, 0.8F, 1.5F);
    }

    /** Allies = the caster, other players, and tames the caster owns. */
    private static boolean isFriendly(ServerPlayer caster, LivingEntity e) {
        if (e == caster) return true;
        // Every player counts as friendly, whatever their team.
        if (e instanceof ServerPlayer) return true;
        if (e instanceof TamableAnimal tame) {
            // An untamed animal, or one with no owner, is never friendly; a null owner UUID fails
            // the equals check.
            return tame.isTame() && caster.getUUID().equals(tame.getOwnerUUID());
        }
        return false;
    }

    /** Strips every harmful {@link MobEffect} currently on the entity. */
    private static void cleanseHarmful(LivingEntity e) {
        // The effects are copied into a list before any removal, so removeEffect never changes the
        // collection while the stream is still walking it.
        e.getActiveEffects().stream().map(MobEffectInstance::getEffect)
                .filter(eff -> eff.value().getCategory() == MobEffectCategory.HARMFUL)
                .toList().forEach(e::removeEffect);
    }
}
