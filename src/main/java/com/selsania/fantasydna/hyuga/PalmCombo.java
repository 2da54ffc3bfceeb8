/*
 * Runs the staged palm-strike rhythm combo. start checks the target and, for the six-stage
 * ultimate, the tenketsu stacks; it then stores the skill id, target entity id, stage 1, a
 * perfect-run flag and the tick the first window is centred on in PlayerDna. Any stage above 0
 * means a combo is running, and that gates onInput and tickServer. onInput grades each press by
 * its distance from the window tick and either resolves the stage or cancels. tickServer cancels
 * when the target is gone, more than 8 blocks away, or the window has passed. Every path ends in
 * finish or cancel, which both call clear and sync the player.
 */
package com.selsania.fantasydna.hyuga;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.config.FantasyDnaConfig;
import com.selsania.fantasydna.dna.DnaSkill;
import com.selsania.fantasydna.dna.DnaSkillRegistry;
import com.selsania.fantasydna.entity.AnimeBossEntity;
import com.selsania.fantasydna.entity.JutsuVfxEntity;
import com.selsania.fantasydna.network.ModNetwork;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Rhythm engine for the staged palm strikes. Each stage opens a timing window
 * that shortens as the combo goes on; an input inside the window lands that
 * stage's palms, a missed or late input cancels the combo.
 */
public final class PalmCombo {
    /**
     * Cumulative palm counts per stage; a stage deals only the palms it adds, so the strikes per
     * stage are 2, 2, 4, 8, 16 and 32.
     */
    private static final int[] STAGE_PALMS = {2, 4, 8, 16, 32, 64};
    /**
     * Ticks from one accepted input to the centre of the next window. The entry is indexed by the
     * number of completed stages, so windows come faster as the combo goes on.
     */
    private static final int[] STAGE_INTERVAL = {14, 12, 10, 9, 8, 8};
    /**
     * Inputs may be early or late: a distance of at most 3 ticks from the window centre is
     * perfect, at most 7 is good, and anything farther is a miss.
     */
    private static final int PERFECT_TOLERANCE = 3;
    private static final int GOOD_TOLERANCE = 7;

    private PalmCombo() {
    }

    /**
     * Only the ultimate skill id gets six stages. Other code treats a result of 6 as "this is the
     * ultimate" for the tenketsu requirement and the full finisher.
     */
    public static int maxStages(String skillId) {
        return "hyuga_eight_trigrams_ultimate".equals(skillId) ? 6 : 4;
    }

    public static boolean start(ServerPlayer player, PlayerDna data, ServerLevel level, String skillId, LivingEntity target) {
        if (target == null || !target.isAlive()) {
            player.displayClientMessage(Component.translatable("message.fantasydna.no_target"), true);
            return false;
        }
        // Only one combo can run at a time, and a repeated start while one is active is ignored
        // silently.
        if (data.getComboStage() > 0) {
            return false;
        }
        // The ultimate needs at least 2 tenketsu stacks that this player placed on the target.
        if (maxStages(skillId) == 6 && HyugaTenketsu.getStacks(target, player.getUUID()) < 2) {
            player.displayClientMessage(Component.translatable("message.fantasydna.palms_need_tenketsu"), true);
            return false;
        }

        data.setComboSkillId(skillId);
        data.setComboTargetId(target.getId());
        data.setComboStage(1);
        data.setComboPerfectRun(true);
        // The first window is centred 14 ticks after the start.
        data.setComboWindowTick(player.tickCount + STAGE_INTERVAL[0]);

        // The field around the target lights up as the combo starts.
        drawField(level, player, target);
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.TRIGRAM_FIELD, target.position(),
                3.5F, 110, player);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.7F, 1.6F);
        ModNetwork.sync(player);
        return true;
    }

    /** Called when the combo input is pressed during a combo. */
    public static void onInput(ServerPlayer player, PlayerDna data) {
        int stage = data.getComboStage();
        if (stage <= 0) {
            return;
        }
        LivingEntity target = resolveTarget(player, data);
        if (target == null) {
            cancel(player, data, true);
            return;
        }

        // Example: a window at tick 114 and a press at 110 gives delta 4, which is good. A press
        // at 107 gives 7, still good; at 106 it gives 8, a miss.
        int delta = Math.abs(player.tickCount - data.getComboWindowTick());
        if (delta > GOOD_TOLERANCE) {
            // Outside the timing window.
            feedback(player, "miss");
            data.addPrecision(-FantasyDnaConfig.PRECISION_COMBO_MISS.get());
            cancel(player, data, true);
            return;
        }
        boolean perfect = delta <= PERFECT_TOLERANCE;
        if (!perfect) {
            data.setComboPerfectRun(false);
        }
        feedback(player, perfect ? "perfect" : "good");
        // The stage is resolved before the max-stage check, so the final press deals its palms and
        // then triggers the finisher.
        resolveStage(player, data, target, stage, perfect);

        int maxStages = maxStages(data.getComboSkillId());
        if (stage >= maxStages) {
            finish(player, data, target);
            return;
        }

        data.setComboStage(stage + 1);
        // Here stage is the count of completed stages, so after stage 1 the next window uses index
        // 1, which is 12 ticks. The clamp keeps the index in range.
        data.setComboWindowTick(player.tickCount + STAGE_INTERVAL[Math.min(stage, STAGE_INTERVAL.length - 1)]);
        ModNetwork.sync(player);
    }

    /** Per-tick upkeep: cancels when the target is lost or out of range, auto-misses late inputs, draws the trail. */
    public static void tickServer(ServerPlayer player, PlayerDna data) {
        if (data.getComboStage() <= 0) {
            return;
        }
        LivingEntity target = resolveTarget(player, data);
        // A target that died or vanished cancels quietly, without the break sound.
        if (target == null || !target.isAlive()) {
            cancel(player, data, false);
            return;
        }
        // 64 is the squared distance, so the combo breaks beyond 8 blocks.
        if (player.distanceToSqr(target) > 64.0D) {
            cancel(player, data, true);
            return;
        }
        // Letting the rhythm slip costs precision.
        if (player.tickCount > data.getComboWindowTick() + GOOD_TOLERANCE) {
            data.addPrecision(-FantasyDnaConfig.PRECISION_COMBO_MISS.get());
            feedback(player, "miss");
            cancel(player, data, true);
            return;
        }
        // The trail is drawn every third tick to limit particle traffic.
        if (player.level() instanceof ServerLevel level && player.tickCount % 3 == 0) {
            trailVfx(level, player, target);
        }
    }

    private static void resolveStage(ServerPlayer player, PlayerDna data, LivingEntity target, int stage, boolean perfect) {
        // Example: stage 3 adds 8 - 4 = 4 palms, giving 0.266 × 4 = 1.064 damage before the
        // multipliers, or about 1.224 when perfect.
        int palms = STAGE_PALMS[Math.min(stage - 1, STAGE_PALMS.length - 1)];
        // Stages never exceed maxStages (at most 6), so stage - 2 stays within the array.
        int previous = stage > 1 ? STAGE_PALMS[stage - 2] : 0;
        int newPalms = palms - previous;

        double perPalm = 0.266D;
        double damage = perPalm * newPalms * FantasyDnaConfig.HYUGA_DAMAGE_MULTIPLIER.get()
                * (target instanceof Player ? FantasyDnaConfig.PVP_DAMAGE_MULTIPLIER.get()
                        : FantasyDnaConfig.PVE_DAMAGE_MULTIPLIER.get());
        if (perfect) {
            damage *= 1.15D;
        }
        target.hurt(player.damageSources().indirectMagic(player, player), (float) damage);
        // Each stage adds a tenketsu stack.
        HyugaTenketsu.addStacks(target, player.getUUID(), 1);
        // Stage precision is half the Juken values, using integer division, so odd config values
        // round down.
        data.addPrecision(perfect ? FantasyDnaConfig.PRECISION_CRITICAL_TENKETSU.get() / 2
                : FantasyDnaConfig.PRECISION_JUKEN_HIT.get() / 2);

        // A short Slowness II (amplifier 1) for 12 ticks, with hidden particles, holds the target
        // through the rapid stages.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 12, 1, false, false));
        if (player.level() instanceof ServerLevel level) {
            stageVfx(level, player, target, newPalms, perfect);
        }
    }

    private static void finish(ServerPlayer player, PlayerDna data, LivingEntity target) {
        // The full six-stage finish fills tenketsu to the configured maximum and knocks the target
        // away. Shorter combos add only 2 stacks.
        boolean full = maxStages(data.getComboSkillId()) == 6;
        if (full) {
            HyugaTenketsu.addStacks(target, player.getUUID(), FantasyDnaConfig.TENKETSU_MAX_STACKS.get());
            // Bosses are also slowed and weakened.
            if (target instanceof AnimeBossEntity) {
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 0, false, true));
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 0, false, true));
            }
            target.knockback(0.9D, player.getX() - target.getX(), player.getZ() - target.getZ());
        } else {
            HyugaTenketsu.addStacks(target, player.getUUID(), 2);
        }

        // A run with every press perfect grants 12 temporary mana and sets the skill's cooldown to
        // its configured length minus 120 ticks, never below 0.
        if (data.isComboPerfectRun()) {
            data.addTemporaryMana(12);
            DnaSkill skill = DnaSkillRegistry.byId(data.getComboSkillId());
            if (skill != null) {
                data.setSkillCooldown(data.getComboSkillId(), Math.max(0, skill.cooldownTicks() - 120));
            }
            feedback(player, "mastery");
        }

        if (player.level() instanceof ServerLevel level) {
            domeShock(level, target);
        }
        // The state is cleared before the sync, so the client receives the ended combo.
        clear(data);
        ModNetwork.sync(player);
    }

    /**
     * announce is false only when the target disappeared; misses and out-of-range breaks play the
     * break sound.
     */
    private static void cancel(ServerPlayer player, PlayerDna data, boolean announce) {
        if (announce) {
            player.level().playSound(null, player.blockPosition(), SoundEvents.ITEM_BREAK,
                    SoundSource.PLAYERS, 0.5F, 0.8F);
        }
        clear(data);
        ModNetwork.sync(player);
    }

    /**
     * A target id of -1 is the "no target" value that resolveTarget checks, and stage 0 marks the
     * combo as inactive for every entry point.
     */
    private static void clear(PlayerDna data) {
        data.setComboStage(0);
        data.setComboTargetId(-1);
        data.setComboSkillId("");
        data.setComboWindowTick(0);
        data.setComboPerfectRun(false);
    }

    /**
     * Looks the target up by entity id in the player's level. It returns null when the entity is
     * not loaded there, is not living, or is dead.
     */
    private static LivingEntity resolveTarget(ServerPlayer player, PlayerDna data) {
        if (data.getComboTargetId() < 0) {
            return null;
        }
        return player.level().getEntity(data.getComboTargetId()) instanceof LivingEntity living && living.isAlive()
                ? living
                : null;
    }

    /**
     * Any kind without its own case, including "miss", falls through to the break sound.
     */
    private static void feedback(ServerPlayer player, String kind) {
        switch (kind) {
            case "perfect" -> player.level().playSound(null, player.blockPosition(),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.9F, 1.9F);
            case "good" -> player.level().playSound(null, player.blockPosition(),
                    SoundEvents.PLAYER_ATTACK_WEAK, SoundSource.PLAYERS, 0.7F, 1.4F);
            case "mastery" -> player.level().playSound(null, player.blockPosition(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.7F, 1.7F);
            default -> player.level().playSound(null, player.blockPosition(),
                    SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 0.5F, 1.2F);
        }
    }

    /**
     * Eight spokes 45° apart, with points every 0.4 blocks from radius 0.8 out to about 3.2,
     * placed on the surface height. Points whose surface is more than 3 blocks above or below the
     * target's feet are skipped, so walls and drops leave gaps.
     */
    private static void drawField(ServerLevel level, ServerPlayer player, LivingEntity target) {
        Vec3 c = target.position();
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4.0D;
            for (double r = 0.8D; r <= 3.2D; r += 0.4D) {
                double x = c.x + Math.cos(a) * r;
                double z = c.z + Math.sin(a) * r;
                double y = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        BlockPos.containing(x, c.y, z)).getY();
                if (Math.abs(y - c.y) > 3) {
                    continue;
                }
                level.sendParticles(ParticleTypes.END_ROD, x, y + 0.08D, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
    }

    private static void stageVfx(ServerLevel level, ServerPlayer player, LivingEntity target, int palms, boolean perfect) {
        double y = target.getY() + target.getBbHeight() * 0.55D;
        // Particle count follows the palms this stage added, capped at 16, so the late stages with
        // 16 to 32 palms look the same.
        level.sendParticles(ParticleTypes.CRIT, target.getX(), y, target.getZ(),
                Math.min(16, palms), target.getBbWidth() * 0.5D, target.getBbHeight() * 0.35D,
                target.getBbWidth() * 0.5D, 0.05D);
        if (perfect) {
            level.sendParticles(ParticleTypes.END_ROD, target.getX(), y, target.getZ(),
                    6, 0.3D, 0.3D, 0.3D, 0.02D);
        }
    }

    private static void trailVfx(ServerLevel level, ServerPlayer player, LivingEntity target) {
        // The trail is drawn at the midpoint between player and target, raised one block to
        // roughly chest height.
        Vec3 mid = player.position().add(target.position()).scale(0.5D).add(0.0D, 1.0D, 0.0D);
        level.sendParticles(ParticleTypes.CLOUD, mid.x, mid.y, mid.z, 2, 0.25D, 0.25D, 0.25D, 0.01D);
    }

    private static void domeShock(ServerLevel level, LivingEntity target) {
        Vec3 c = target.position();
        // Three stacked rings of 20 points each, spaced 18° apart, with radii 1.4, 2.3 and 3.2 at
        // heights 0.4, 1.5 and 2.6.
        for (int ring = 0; ring < 3; ring++) {
            double radius = 1.4D + ring * 0.9D;
            double height = 0.4D + ring * 1.1D;
            for (int i = 0; i < 20; i++) {
                double a = i * Math.PI / 10.0D;
                level.sendParticles(ParticleTypes.END_ROD, c.x + Math.cos(a) * radius, c.y + height,
                        c.z + Math.sin(a) * radius, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
        level.playSound(null, target.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.0F, 1.5F);
    }
}
