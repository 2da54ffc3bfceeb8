/*
 * Client-to-server packet carrying one int that handle stores as the sender's Shinra Tensei level
 * before calling ModNetwork.sync. encode and decode use a single int in matching order. A packet
 * with no server sender, or a player without DNA data, changes nothing.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record ShinraLevelPacket(int level) {
    public static void encode(ShinraLevelPacket p, FriendlyByteBuf b) {
        b.writeInt(p.level);
    }

    public static ShinraLevelPacket decode(FriendlyByteBuf b) {
        return new ShinraLevelPacket(b.readInt());
    }

    public static void handle(ShinraLevelPacket p, NetContext c) {
        ServerPlayer sp = c.sender();
        if (sp != null) {
            Dna.get(sp).ifPresent(d -> {
                d.setShinraTenseiLevel(p.level);
                ModNetwork.sync(sp);
            });
        }
    }
}
