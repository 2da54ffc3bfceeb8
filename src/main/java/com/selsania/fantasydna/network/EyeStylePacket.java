/*
 * Sends two ints that set the player's Mangekyo type and default eye type. The handler stores both
 * values as sent and then syncs to tracking players.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client -> server: set the player's Mangekyo type and default eye type.
 * Synced to tracking players.
 */
public record EyeStylePacket(int mangekyoType, int defaultEyeType) {

    /**
     * VarInts keep small non-negative values to one byte; decode reads the Mangekyo type first,
     * then the default eye type.
     */
    public static void encode(EyeStylePacket p, FriendlyByteBuf b) {
        b.writeVarInt(p.mangekyoType);
        b.writeVarInt(p.defaultEyeType);
    }

    public static EyeStylePacket decode(FriendlyByteBuf b) {
        return new EyeStylePacket(b.readVarInt(), b.readVarInt());
    }

    public static void handle(EyeStylePacket p, NetContext c) {
        ServerPlayer sp = c.sender();
        if (sp == null) return;
        Dna.get(sp).ifPresent(data -> {
            data.setMangekyoType(p.mangekyoType);
            data.setDefaultEyeType(p.defaultEyeType);
            ModNetwork.syncTracking(sp);
        });
    }
}
