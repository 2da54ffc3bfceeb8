/*
 * Server-side handler that clears the sender's progress in one clan trait named by a string. The
 * name is parsed into a DnaTrait and the player's Dna capability performs the reset. On success
 * the player gets a red chat message and a sound, and tracking clients are resynced. If the
 * capability reports nothing to reset, only an action-bar notice is shown.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.platform.NetContext;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/** Resets the sender's progress for one clan trait. */
public record ResetClanLevelPacket(String trait) {

    public static void encode(ResetClanLevelPacket msg, FriendlyByteBuf buf) { buf.writeUtf(msg.trait); }
    public static ResetClanLevelPacket decode(FriendlyByteBuf buf) { return new ResetClanLevelPacket(buf.readUtf()); }

    public static void handle(ResetClanLevelPacket msg, NetContext ctx) {
        ServerPlayer player = ctx.sender();
        if (player == null) return;
        DnaTrait trait;
        // valueOf needs the exact constant name, case included; any other string makes the packet
        // a silent no-op.
        try { trait = DnaTrait.valueOf(msg.trait); } catch (IllegalArgumentException ignored) { return; }
        Dna.get(player).ifPresent(cap -> {
            if (!cap.resetTraitProgress(trait)) {
                player.displayClientMessage(Component.translatable("message.fantasydna.clan_reset_missing"), true);
                return;
            }
            // The trait's translation key is built from its lowercased constant name under the
            // trait.fantasydna prefix.
            player.sendSystemMessage(Component.translatable("message.fantasydna.clan_reset",
                            Component.translatable("trait.fantasydna." + trait.name().toLowerCase(
                                    java.util.Locale.ROOT)))
                    .withStyle(ChatFormatting.RED));
            player.level().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_BREAK,
                    SoundSource.PLAYERS, 0.9F, 0.7F);
            ModNetwork.syncTracking(player);
        });
    }
}
