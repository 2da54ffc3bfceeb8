/*
 * Switches the sender's DNA type to the enum value sent by the client. The handler runs its body
 * through ctx.enqueueWork and reads the PRESERVE_DNA_PROGRESS_ON_CHANGE config to decide whether
 * existing progress is kept across the change. It then plays a beacon activation sound at the
 * player and syncs the player.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.DnaType;
import com.selsania.fantasydna.config.FantasyDnaConfig;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public record SetDnaPacket(DnaType dna) {

    public static void encode(SetDnaPacket msg, FriendlyByteBuf buf) {
        // writeEnum sends the constant's ordinal, so both sides need the same DnaType constants in
        // the same order.
        buf.writeEnum(msg.dna);
    }

    public static SetDnaPacket decode(FriendlyByteBuf buf) {
        return new SetDnaPacket(buf.readEnum(DnaType.class));
    }

    public static void handle(SetDnaPacket msg, NetContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.sender();
            if (sender == null) return;
            Dna.get(sender).ifPresent(cap -> {
                boolean preserve = FantasyDnaConfig.PRESERVE_DNA_PROGRESS_ON_CHANGE.get();
                cap.setDna(msg.dna, preserve);
                sender.level().playSound(null, sender.blockPosition(),
                        SoundEvents.BEACON_ACTIVATE,
                        SoundSource.PLAYERS, 0.8f, 1.2f);
                ModNetwork.sync(sender);
            });
        });
    }
}
