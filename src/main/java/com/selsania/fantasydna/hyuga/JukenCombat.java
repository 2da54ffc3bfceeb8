/*
 * Resolves one Juken palm strike from a player against a living target. comboHit reads the combo
 * index stored in PlayerDna and scales damage from the configured table. It checks whether the
 * target was blocking: a blocked hit wears down the shield, and an unblocked hit builds tenketsu
 * stacks and precision. It then advances the four-hit cycle and resets the combo timeout and
 * precision idle counter that JukenStance.tickServer counts down each tick. The private helpers
 * only send particles and sounds on the server level, except wearDownShield, which keeps its hit
 * counter in the target's persistent data.
 */
package com.selsania.fantasydna.hyuga;

import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.config.FantasyDnaConfig;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class JukenCombat {
    /**
     * Key in the target's persistent data for the number of blocked Juken hits so far. It is
     * stored on the target, so hits from any attacker add to the same count, and it is only
     * cleared when the shield breaks.
     */
    private static final String SHIELD_HITS_TAG = "fantasydnaJukenShieldHits";

    private JukenCombat() {
    }

    /**
     * The index read here chooses both the damage table row and the visual intensity, so it must
     * be read before it is advanced at the end of the method.
     */
    public static void comboHit(ServerPlayer player, PlayerDna data, LivingEntity target) {
        int index = data.getJukenComboIndex();

        float base = comboDamage(player, data, target, index);
        // Blocking is sampled before the hit is applied, so the branch below follows the target's
        // state at the moment of the strike.
        boolean shielded = target.isBlocking();
        target.hurt(player.damageSources().playerAttack(player), base);

        if (shielded) {
            wearDownShield(player, target);
        } else {
            HyugaEye eye = HyugaEye.of(data);
            if (eye.isOpen()) {
                boolean critical = HyugaCriticalPoint.isCritical(player, data, target);
                // Stacks are one base stack, plus the eye's bonus, plus one more on a critical
                // point. For example, an eye bonus of 1 with a critical gives 1 + 1 + 1 = 3.
                int stacks = 1 + eye.bonusTenketsuStacks() + (critical ? 1 : 0);
                HyugaTenketsu.addStacks(target, player.getUUID(), stacks);
                data.addPrecision(critical
                        ? FantasyDnaConfig.PRECISION_CRITICAL_TENKETSU.get()
                        : FantasyDnaConfig.PRECISION_JUKEN_HIT.get());
                if (critical) {
                    criticalFeedback(player, target);
                }
            } else {
                data.addPrecision(FantasyDnaConfig.PRECISION_JUKEN_HIT.get());
            }
        }

        HyugaAbilities.twinLionOnHit(player, data, target);

        // Indexes run 0 to 3, so the fourth hit is the finisher; any larger stored value is also
        // treated as a finisher and wraps to 0.
        boolean finisher = index >= 3;
        if (finisher) {
            shockRing(player, target);
            // Following vanilla's knockback convention, the vector from target toward player
            // pushes the target away from the player.
            target.knockback(0.5D, player.getX() - target.getX(), player.getZ() - target.getZ());
        }

        palmVfx(player, target, index);

        // Advance the 4-hit combo; the finisher wraps back to the first hit.
        data.setJukenComboIndex(finisher ? 0 : index + 1);
        // Refreshing the timeout on every hit keeps the combo alive; JukenStance.tickServer resets
        // the index to 0 once this reaches zero.
        data.setJukenComboTimeoutTicks(FantasyDnaConfig.JUKEN_COMBO_TIMEOUT_TICKS.get());
        // Zeroing idle ticks postpones precision decay in JukenStance until the configured delay
        // passes again.
        data.setPrecisionIdleTicks(0);
    }

    /**
     * Picks the table entry for the index, or the last entry when the index runs past the table,
     * so the table needs at least one entry. Example: entry 1.0 and Hyuga level 5 give 1.0 × 7 ×
     * (1 + 0.4) = 9.8 before the config multipliers and the tenketsu bonus.
     */
    private static float comboDamage(ServerPlayer player, PlayerDna data, LivingEntity target, int index) {
        List<? extends Double> table = FantasyDnaConfig.JUKEN_COMBO_DAMAGE.get();
        double damage = index < table.size() ? table.get(index) : table.get(table.size() - 1);
        damage *= 7.0D;
        damage *= 1.0D + data.getLevel(DnaTrait.HYUGA) * 0.08D;
        damage *= FantasyDnaConfig.HYUGA_DAMAGE_MULTIPLIER.get();
        damage *= target instanceof Player
                ? FantasyDnaConfig.PVP_DAMAGE_MULTIPLIER.get()
                : FantasyDnaConfig.PVE_DAMAGE_MULTIPLIER.get();
        // The float bonus is widened to double here, so the whole product stays in double until
        // the final cast.
        damage *= 1.0F + HyugaTenketsu.noChakraDamageBonus(target, player.getUUID());
        return (float) damage;
    }

    /**
     * Only player targets accumulate shield hits; a blocking non-player mob takes the damage but
     * its counter never moves.
     */
    private static void wearDownShield(ServerPlayer player, LivingEntity target) {
        if (!(target instanceof Player guard)) {
            return;
        }
        int hits = target.getPersistentData().getInt(SHIELD_HITS_TAG) + 1;
        // Reaching the configured count disables the shield and removes the counter, so the next
        // blocked series starts again from 1.
        if (hits >= FantasyDnaConfig.JUKEN_SHIELD_HITS_TO_DISABLE.get()) {
            guard.disableShield();
            target.getPersistentData().remove(SHIELD_HITS_TAG);
            if (player.level() instanceof ServerLevel level) {
                level.playSound(null, target.blockPosition(), SoundEvents.SHIELD_BREAK, SoundSource.PLAYERS, 1.0F, 1.0F);
            }
        } else {
            target.getPersistentData().putInt(SHIELD_HITS_TAG, hits);
        }
    }

    private static void palmVfx(ServerPlayer player, LivingEntity target, int index) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // Particle count grows with the combo index, from 3 on the first hit to 6 on the finisher.
        level.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY() + target.getBbHeight() * 0.6D,
                target.getZ(), 3 + index, 0.2D, 0.2D, 0.2D, 0.02D);
        // Pitch rises by 0.08 per hit, from 1.2 to 1.44, to give audible progression through the
        // combo.
        level.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_WEAK, SoundSource.PLAYERS,
                0.7F, 1.2F + index * 0.08F);
    }

    private static void criticalFeedback(ServerPlayer player, LivingEntity target) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        level.sendParticles(ParticleTypes.END_ROD, target.getX(), target.getY() + target.getBbHeight() * 0.7D,
                target.getZ(), 10, 0.15D, 0.25D, 0.15D, 0.02D);
        level.playSound(null, target.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS,
                0.8F, 1.6F);
    }

    /**
     * Sixteen cloud puffs spaced π/8 (22.5°) apart form a ring of radius 0.9 at the target's
     * mid-height.
     */
    private static void shockRing(ServerPlayer player, LivingEntity target) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        double y = target.getY() + target.getBbHeight() * 0.5D;
        for (int i = 0; i < 16; i++) {
            double angle = i * Math.PI / 8.0D;
            level.sendParticles(ParticleTypes.CLOUD, target.getX() + Math.cos(angle) * 0.9D, y,
                    target.getZ() + Math.sin(angle) * 0.9D, 1, 0.0D, 0.0D, 0.0D, 0.01D);
        }
        level.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 0.9F, 0.9F);
    }
}
