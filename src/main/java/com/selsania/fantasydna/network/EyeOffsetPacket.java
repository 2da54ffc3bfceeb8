/*
 * Sends a signed change to the player's eye frame offset. The handler adds it to the stored value
 * and syncs to tracking players.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client -> server: shift the player's eye frame offset by {@code delta}.
 * Synced to tracking players.
 */
public record EyeOffsetPacket(int delta) {

    public static void encode(EyeOffsetPacket p, FriendlyByteBuf b) { b.writeInt(p.delta); }
    public static EyeOffsetPacket decode(FriendlyByteBuf b) { return new EyeOffsetPacket(b.readInt()); }

    public static void handle(EyeOffsetPacket p, NetContext c) {
        ServerPlayer sp = c.sender();
        if (sp == null) return;
        Dna.get(sp).ifPresent(d -> {
            // The change is relative, not absolute: an offset of 2 with delta -1 becomes 1, and
            // repeated packets add up.
            d.setEyeFrameOffset(d.getEyeFrameOffset() + p.delta);
            ModNetwork.syncTracking(sp);
        });
    }
}
