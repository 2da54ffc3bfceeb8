/*
 * Server-side handler for two kinds of reset chosen by a string: CHARACTER clears character
 * progression and POTIONS clears potion bonuses through the Dna capability. Each branch yields
 * whether anything changed and which message key to show. The shared tail then either shows an
 * action-bar notice when nothing changed, or sends a red chat message, plays a sound at the player
 * and resyncs tracking clients.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/** Wipes character progression ("CHARACTER") or potion bonuses ("POTIONS"). */
public record ResetProgressPacket(String kind) {

    /**
     * These are the accepted kind strings; the handler compares them with equals, so case must
     * match exactly.
     */
    public static final String CHARACTER = "CHARACTER";
    public static final String POTIONS = "POTIONS";

    public static void encode(ResetProgressPacket msg, FriendlyByteBuf buf) { buf.writeUtf(msg.kind); }
    public static ResetProgressPacket decode(FriendlyByteBuf buf) { return new ResetProgressPacket(buf.readUtf()); }

    public static void handle(ResetProgressPacket msg, NetContext ctx) {
        ServerPlayer player = ctx.sender();
        if (player == null) return;
        Dna.get(player).ifPresent(cap -> {
            boolean done;
            String message;
            if (CHARACTER.equals(msg.kind)) {
                done = cap.resetCharacterProgress();
                message = "message.fantasydna.character_reset";
            } else if (POTIONS.equals(msg.kind)) {
                done = cap.resetPotionBonuses();
                message = "message.fantasydna.potion_reset";
            } else {
                // An unknown kind returns before any message, sound or sync.
                return;
            }
            if (!done) {
                player.displayClientMessage(Component.translatable("message.fantasydna.reset_nothing"), true);
                return;
            }
            player.sendSystemMessage(Component.translatable(message).withStyle(ChatFormatting.RED));
            // Passing null excludes no player, so the sender hears the sound as well.
            player.level().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_BREAK,
                    SoundSource.PLAYERS, 0.9F, 0.7F);
            ModNetwork.syncTracking(player);
        });
    }
}
