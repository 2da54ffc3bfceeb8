/*
 * Sets the red flag on the sender's left or right eye slot to the value the client sends, then
 * resyncs tracking clients. It consumes no item and does not check what the slot holds.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.eye.EyeSlot;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record SetEyeVariantPacket(EyeSlot slot, boolean red) {

    public static void encode(SetEyeVariantPacket msg, FriendlyByteBuf buf) {
        buf.writeEnum(msg.slot);
        // The slot is sent as an enum ordinal, followed by one boolean.
        buf.writeBoolean(msg.red);
    }

    public static SetEyeVariantPacket decode(FriendlyByteBuf buf) {
        return new SetEyeVariantPacket(buf.readEnum(EyeSlot.class), buf.readBoolean());
    }

    public static void handle(SetEyeVariantPacket msg, NetContext ctx) {
        ServerPlayer sender = ctx.sender();
        if (sender == null) return;
        Dna.get(sender).ifPresent(cap -> {
            cap.setEyeRed(msg.slot, msg.red);
            ModNetwork.syncTracking(sender);
        });
    }
}
