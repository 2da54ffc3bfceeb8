/*
 * Manages the per-player Juken state outside the hits themselves. toggle flips the stance flag and
 * re-reads it, because the setter may refuse to turn it on, in which case only a locked message is
 * shown. acceptHit rate-limits hits using the game time of the last accepted hit, kept in the
 * player's persistent data. tickServer runs every server tick: it counts down the combo timeout
 * that JukenCombat refreshes, and drains precision once the idle counter passes the configured
 * delay.
 */
package com.selsania.fantasydna.hyuga;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.config.FantasyDnaConfig;
import com.selsania.fantasydna.core.SoundCompat;
import com.selsania.fantasydna.network.ModNetwork;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Juken stance toggle. The state is the {@code jukenStanceActive} flag; this
 * class also handles the combo timeout and precision decay, while the combo
 * hits themselves live in {@link JukenCombat}.
 */
public final class JukenStance {
    /**
     * Game time of the last accepted Juken hit. When the key is absent it reads as 0, so the first
     * hit always passes.
     */
    private static final String LAST_HIT_TAG = "fantasydnaJukenLastHit";

    private JukenStance() {
    }

    public static boolean isActive(PlayerDna data) {
        return data.isJukenStanceActive();
    }

    public static void toggle(ServerPlayer player, PlayerDna data) {
        boolean turningOn = !data.isJukenStanceActive();
        data.setJukenStanceActive(turningOn);
        // Re-reading the flag detects a refused activation; the early return skips the sound and
        // the sync because nothing changed.
        if (turningOn && !data.isJukenStanceActive()) {
            player.displayClientMessage(Component.translatable("message.fantasydna.skill_locked"), true);
            return;
        }
        player.level().playSound(null, player.blockPosition(),
                data.isJukenStanceActive() ? SoundCompat.ev(SoundEvents.ARMOR_EQUIP_LEATHER) : SoundEvents.ITEM_FRAME_REMOVE_ITEM,
                SoundSource.PLAYERS, 0.7F, data.isJukenStanceActive() ? 1.4F : 1.0F);
        player.displayClientMessage(Component.translatable(data.isJukenStanceActive()
                ? "message.fantasydna.juken_stance_on"
                : "message.fantasydna.juken_stance_off"), true);
        // Syncs the new flag to the client after the feedback, on both the on and the off path.
        ModNetwork.sync(player);
    }

    /** Returns true when the next Juken hit should land (anti-spam interval). */
    public static boolean acceptHit(ServerPlayer player) {
        long now = player.level().getGameTime();
        long last = player.getPersistentData().getLong(LAST_HIT_TAG);
        // Example: with a minimum interval of 5, a hit at 100 and another at 103 gives 3 < 5, so
        // the second is rejected. The timestamp only moves on accepted hits, so spamming does not
        // extend the lockout.
        if (now - last < FantasyDnaConfig.JUKEN_COMBO_MIN_INTERVAL_TICKS.get()) {
            return false;
        }
        player.getPersistentData().putLong(LAST_HIT_TAG, now);
        return true;
    }

    public static void tickServer(ServerPlayer player, PlayerDna data) {
        int timeout = data.getJukenComboTimeoutTicks();
        if (timeout > 0) {
            data.setJukenComboTimeoutTicks(timeout - 1);
            // The reset fires only on the tick the timeout goes from 1 to 0, and it syncs only if
            // a combo was actually in progress.
            if (timeout - 1 == 0 && data.getJukenComboIndex() > 0) {
                data.setJukenComboIndex(0);
                ModNetwork.sync(player);
            }
        }
        tickPrecisionDecay(player, data);
    }

    private static void tickPrecisionDecay(ServerPlayer player, PlayerDna data) {
        if (data.getPrecision() <= 0) {
            return;
        }
        // The idle counter climbs every tick while precision is positive; JukenCombat.comboHit
        // sets it back to 0 on each hit.
        data.setPrecisionIdleTicks(data.getPrecisionIdleTicks() + 1);
        if (data.getPrecisionIdleTicks() < FantasyDnaConfig.PRECISION_DECAY_DELAY_TICKS.get()) {
            return;
        }
        // After the delay, precision drops once every 20 ticks, so the configured amount is
        // applied per second.
        if (player.tickCount % 20 != 0) {
            return;
        }
        int before = data.getPrecision();
        data.setPrecision(before - FantasyDnaConfig.PRECISION_DECAY_PER_SECOND.get());
        // Syncs only when the stored value actually changed, so a setter that keeps the value
        // leaves the client untouched.
        if (data.getPrecision() != before) {
            ModNetwork.sync(player);
        }
    }
}
