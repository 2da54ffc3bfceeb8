package com.selsania.fantasydna.hyuga;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.config.FantasyDnaConfig;
import com.selsania.fantasydna.core.SoundCompat;
import com.selsania.fantasydna.entity.JutsuVfxEntity;
import com.selsania.fantasydna.entity.OwnedAllyRelations;
import com.selsania.fantasydna.event.DnaGameplayEvents;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.registry.ModGameRules;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Eight Trigrams Palm Rotation. The state is PlayerDna's {@code rotationTicks}, the ticks the
 * spin has left; it counts down from the configured maximum, drains chakra while it lasts and
 * leaves a short recovery when it ends. While spinning the dome repels foes, turns projectiles
 * back and cuts incoming damage; a hit in the last ticks (the perfect window) is negated.
 */
public final class HyugaRotation {
    private static final float DOME_RADIUS = 2.8F;
    private static final double REPEL_RADIUS = 3.5D;
    /** Foes inside the dome are struck and thrown every this many ticks. */
    private static final int REPEL_INTERVAL = 4;

    private HyugaRotation() {
    }

    /** The stance input (hold use): pays the entry chakra itself, then starts. */
    public static void tryStart(ServerPlayer player, PlayerDna data) {
        if (!data.hasUnlockedSkill("hyuga_palm_rotation")) {
            player.displayClientMessage(Component.translatable("message.fantasydna.skill_locked"), true);
            return;
        }
        if (!data.isEyePowerActive() || !HyugaEye.of(data).isOpen()) {
            player.displayClientMessage(Component.translatable("message.fantasydna.eye_power_required"), true);
            return;
        }
        if (HyugaTenketsu.isSealed(player)) {
            player.displayClientMessage(Component.translatable("message.fantasydna.tenketsu_seal_blocked"), true);
            return;
        }
        // Checked before paying, so a refused start costs nothing.
        if (!canStart(player, data)) {
            return;
        }
        int cost = HyugaTenketsu.applyStutterCost(player, FantasyDnaConfig.ROTATION_ENTRY_CHAKRA.get());
        if (!data.consumeMana(cost)) {
            player.displayClientMessage(Component.translatable("message.fantasydna.no_mana"), true);
            return;
        }
        start(player, data);
    }

    /**
     * Starts the spin. The skill cast has already paid the entry chakra; false (already spinning,
     * recovering, exhausted or mid-combo) lets the caller refund it.
     */
    public static boolean start(ServerPlayer player, PlayerDna data) {
        if (!canStart(player, data) || !(player.level() instanceof ServerLevel level)) {
            return false;
        }
        int duration = FantasyDnaConfig.ROTATION_MAX_DURATION_TICKS.get();
        data.setRotationTicks(duration);
        // The dome follows the player and goes away by itself once isRotating turns false.
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.ROTATION_DOME, player.position(), DOME_RADIUS, duration + 2, player);
        if (FantasyDnaConfig.ROTATION_GRIEF_BLOCKS.get() && level.getGameRules().getBoolean(ModGameRules.DNA_GRIEFING)) {
            carve(level, player);
        }
        repel(level, player);
        level.playSound(null, player.blockPosition(), SoundCompat.ev(SoundEvents.TRIDENT_RIPTIDE_1),
                SoundSource.PLAYERS, 1.0F, 1.4F);
        ModNetwork.sync(player);
        return true;
    }

    /** Ends the spin early (input released, a finisher, a seal); does nothing when not spinning. */
    public static void stop(ServerPlayer player, PlayerDna data) {
        if (!data.isRotating()) {
            return;
        }
        end(player, data);
    }

    /** Per-tick upkeep: chakra drain, repel and deflection, countdown. */
    public static void tickServer(ServerPlayer player, PlayerDna data) {
        if (!data.isRotating() || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        if (!player.isAlive() || HyugaTenketsu.isSealed(player)) {
            end(player, data);
            return;
        }
        // 1 on the first tick after the start. The per-second cost is spread over the ticks: 18
        // per second drains 0.9 per tick, i.e. 1 on most ticks and 0 on every tenth.
        int elapsed = Math.max(1, FantasyDnaConfig.ROTATION_MAX_DURATION_TICKS.get() - data.getRotationTicks() + 1);
        int perSecond = FantasyDnaConfig.ROTATION_CHAKRA_PER_SECOND.get();
        int due = elapsed * perSecond / 20 - (elapsed - 1) * perSecond / 20;
        if (due > 0 && !data.consumeMana(due)) {
            player.displayClientMessage(Component.translatable("message.fantasydna.no_mana"), true);
            end(player, data);
            return;
        }
        if (elapsed % REPEL_INTERVAL == 0) {
            repel(level, player);
        }
        if (FantasyDnaConfig.ROTATION_ALLOW_PROJECTILE_DEFLECTION.get()) {
            deflect(level, player);
        }
        data.setRotationTicks(data.getRotationTicks() - 1);
        if (!data.isRotating()) {
            end(player, data);
        }
    }

    /**
     * Hurt hook for a spinning player. Returns true when the rotation handled the hit (deflected,
     * negated or reduced it); true damage is left alone unless the config allows reducing it.
     */
    public static boolean onIncomingDamage(ServerPlayer defender, PlayerDna data, LivingHurtEvent event) {
        if (!data.isRotating()) {
            return false;
        }
        DamageSource source = event.getSource();
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && !FantasyDnaConfig.ROTATION_ALLOW_TRUE_DAMAGE_REDUCTION.get()) {
            return false;
        }
        if (source.getDirectEntity() instanceof Projectile projectile
                && FantasyDnaConfig.ROTATION_ALLOW_PROJECTILE_DEFLECTION.get()) {
            turnBack(defender, projectile);
            event.setCanceled(true);
            return true;
        }
        ServerLevel level = defender.serverLevel();
        if (data.isPerfectWindow()) {
            // A perfectly timed spin negates the hit and throws the attacker off.
            event.setCanceled(true);
            data.addPrecision(FantasyDnaConfig.PRECISION_PERFECT_ROTATION.get());
            if (source.getEntity() instanceof LivingEntity attacker && attacker != defender) {
                attacker.knockback(1.2D, defender.getX() - attacker.getX(), defender.getZ() - attacker.getZ());
            }
            level.sendParticles(ParticleTypes.END_ROD, defender.getX(), defender.getY() + 1.0D, defender.getZ(),
                    16, 0.6D, 0.5D, 0.6D, 0.04D);
            level.playSound(null, defender.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 1.9F);
            ModNetwork.sync(defender);
            return true;
        }
        // Example: the default 0.75 reduction lets 10 damage through as 2.5.
        event.setAmount(event.getAmount() * (float) (1.0D - FantasyDnaConfig.ROTATION_DAMAGE_REDUCTION.get()));
        level.sendParticles(ParticleTypes.CLOUD, defender.getX(), defender.getY() + 1.0D, defender.getZ(),
                8, 0.5D, 0.4D, 0.5D, 0.05D);
        return true;
    }

    private static boolean canStart(ServerPlayer player, PlayerDna data) {
        if (data.getExhaustedTicks() > 0) {
            player.displayClientMessage(Component.translatable("message.fantasydna.exhausted"), true);
            return false;
        }
        return !data.isRotating() && data.getRotationRecoveryTicks() <= 0 && data.getComboStage() <= 0;
    }

    private static void end(ServerPlayer player, PlayerDna data) {
        data.setRotationTicks(0);
        data.setRotationRecoveryTicks(FantasyDnaConfig.ROTATION_RECOVERY_TICKS.get());
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 0.6F, 0.8F);
        ModNetwork.sync(player);
    }

    /** Strikes and throws every foe inside the dome outward. */
    private static void repel(ServerLevel level, ServerPlayer player) {
        for (LivingEntity foe : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(REPEL_RADIUS), e -> e != player && e.isAlive()
                        && !isFriendly(player, e) && !DnaGameplayEvents.isKamuiPhased(e))) {
            Vec3 away = foe.position().subtract(player.position()).multiply(1, 0, 1);
            if (away.lengthSqr() > REPEL_RADIUS * REPEL_RADIUS) {
                continue;
            }
            // A foe standing exactly on the caster is thrown along the caster's look.
            away = (away.lengthSqr() < 1.0E-4 ? player.getLookAngle().multiply(1, 0, 1) : away).normalize();
            foe.hurt(player.damageSources().indirectMagic(player, player), scale(foe, 0.12D));
            foe.push(away.x * 1.1D, 0.3D, away.z * 1.1D);
            foe.hurtMarked = true;
        }
        level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 0.9D, player.getZ(),
                24, DOME_RADIUS * 0.6D, 0.45D, DOME_RADIUS * 0.6D, 0.12D);
    }

    /** Turns back foreign projectiles that are heading into the dome. */
    private static void deflect(ServerLevel level, ServerPlayer player) {
        for (Entity entity : level.getEntities(player, player.getBoundingBox().inflate(REPEL_RADIUS),
                e -> e instanceof Projectile)) {
            Projectile projectile = (Projectile) entity;
            Entity owner = projectile.getOwner();
            if (owner == player || OwnedAllyRelations.areFriendly(player, owner)) {
                continue;
            }
            Vec3 outward = projectile.position().subtract(player.position()).normalize();
            // Only projectiles moving inward are turned; ones already leaving keep their course.
            if (projectile.getDeltaMovement().dot(outward) < 0) {
                turnBack(player, projectile);
            }
        }
    }

    private static void turnBack(ServerPlayer player, Projectile projectile) {
        Vec3 outward = projectile.position().subtract(player.position()).normalize();
        // A projectile already at the caster's feet is simply sent back the way it came.
        if (outward.lengthSqr() < 1.0E-4) {
            outward = projectile.getDeltaMovement().scale(-1).normalize();
        }
        projectile.setDeltaMovement(outward.scale(Math.max(0.8D, projectile.getDeltaMovement().length())));
        projectile.hurtMarked = true;
    }

    /** Clears breakable blocks inside the dome, from the caster's feet up. */
    private static void carve(ServerLevel level, ServerPlayer player) {
        BlockPos feet = player.blockPosition();
        int r = (int) Math.ceil(DOME_RADIUS);
        for (BlockPos pos : BlockPos.betweenClosed(feet.offset(-r, 0, -r), feet.offset(r, r, r))) {
            int dx = pos.getX() - feet.getX();
            int dy = pos.getY() - feet.getY();
            int dz = pos.getZ() - feet.getZ();
            if (dx * dx + dy * dy + dz * dz > DOME_RADIUS * DOME_RADIUS) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (state.isAir() || state.is(Blocks.BEDROCK) || state.getDestroySpeed(level, pos) < 0.0F
                    || level.getBlockEntity(pos) != null) {
                continue;
            }
            level.destroyBlock(pos, false, player);
        }
    }

    private static boolean isFriendly(ServerPlayer player, LivingEntity target) {
        // Same rule as the other Hyuga arts, plus owned allies (summons, clones) of the caster.
        return OwnedAllyRelations.areFriendly(player, target)
                || target instanceof Player && !FantasyDnaConfig.HYUGA_FRIENDLY_FIRE.get() && target.isAlliedTo(player);
    }

    private static float scale(LivingEntity target, double base) {
        // Base × 7 × the Hyuga multiplier × the PvP or PvE multiplier: 0.12 gives 0.84 at unit
        // multipliers, about 10 over a full spin.
        return (float) (base * 7.0D * FantasyDnaConfig.HYUGA_DAMAGE_MULTIPLIER.get()
                * (target instanceof Player ? FantasyDnaConfig.PVP_DAMAGE_MULTIPLIER.get()
                : FantasyDnaConfig.PVE_DAMAGE_MULTIPLIER.get()));
    }
}
