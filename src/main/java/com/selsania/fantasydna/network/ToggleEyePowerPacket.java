/*
 * Client-to-server packet with no payload that switches the sender's eye power on or off.
 * Switching it on is refused with a strain message while eye strain ticks remain, but switching it
 * off is always allowed. When power turns on, an awakening sound is chosen from the ranked eye
 * list and played at the player's position. Every toggle that goes through ends with syncTracking.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

public record ToggleEyePowerPacket() {
    public static void encode(ToggleEyePowerPacket msg, FriendlyByteBuf buf) {
    }

    public static ToggleEyePowerPacket decode(FriendlyByteBuf buf) {
        return new ToggleEyePowerPacket();
    }

    public static void handle(ToggleEyePowerPacket msg, NetContext ctx) {
        ServerPlayer player = ctx.sender();
        if (player == null) {
            return;
        }

        Dna.get(player).ifPresent(data -> {
            // Only the off-to-on direction checks strain, so a strained player can still switch
            // power off.
            if (!data.isEyePowerActive() && data.getEyeStrainTicks() > 0) {
                player.displayClientMessage(Component.translatable("message.fantasydna.eye_strain"), true);
                return;
            }

            data.setEyePowerActive(!data.isEyePowerActive());
            if (data.isEyePowerActive()) {
                // Awakening voice for the last eye in rank order that the player has.
                SharinganStage voice = null;
                // Each later match overwrites voice, so the result is the last stage in
                // DojutsuRank.order() that the player owns as an eye or holds in the third eye
                // slot. For example, if the order puts MANGEKYO after TOMOE_3, then owning TOMOE_3
                // with MANGEKYO in the third eye plays the MANGEKYO sound.
                for (SharinganStage stage : com.selsania.fantasydna.eye.DojutsuRank.order()) {
                    if (data.hasEye(stage) || data.getThirdEye() == stage) voice = stage;
                }
                if (voice != null) {
                    // Passing null as the player sends the sound to everyone nearby, including the
                    // sender.
                    player.level().playSound(null, player.blockPosition(),
                            com.selsania.fantasydna.eye.DojutsuRank.awakenSound(voice),
                            SoundSource.PLAYERS, 0.9F, 1.0F);
                }
            }
            ModNetwork.syncTracking(player);
        });
    }

    /**
     * True when the data holds any one of the five listed Sharingan stages.
     */
    private static boolean hasSharinganEye(PlayerDna data) {
        return data.hasEye(SharinganStage.TOMOE_1)
                || data.hasEye(SharinganStage.TOMOE_2)
                || data.hasEye(SharinganStage.TOMOE_3)
                || data.hasEye(SharinganStage.MANGEKYO)
                || data.hasEye(SharinganStage.EMS);
    }
}
