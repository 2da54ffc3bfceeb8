/*
 * Sends an int Chibaku level, written as four bytes, to the server. The handler stores it in the
 * sender's DNA data as sent and then calls ModNetwork.sync for that player.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Client -> server: set the player's Chibaku level. */
public record ChibakuLevelPacket(int level) {
    public static void encode(ChibakuLevelPacket p, FriendlyByteBuf b) { b.writeInt(p.level); }
    public static ChibakuLevelPacket decode(FriendlyByteBuf b) { return new ChibakuLevelPacket(b.readInt()); }
    public static void handle(ChibakuLevelPacket p, NetContext c) {
        ServerPlayer sp = c.sender();
        if (sp != null) Dna.get(sp).ifPresent(d -> {
            d.setChibakuLevel(p.level);
            ModNetwork.sync(sp);
        });
    }
}
