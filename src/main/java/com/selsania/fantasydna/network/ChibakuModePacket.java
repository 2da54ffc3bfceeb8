/*
 * Sends a single boolean for the Chibaku fall mode to the server. The handler stores it in the
 * sender's DNA data and then calls ModNetwork.sync for that player.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Client -> server: set the player's Chibaku fall mode. */
public record ChibakuModePacket(boolean fallMode) {
    public static void encode(ChibakuModePacket p, FriendlyByteBuf b) { b.writeBoolean(p.fallMode); }
    public static ChibakuModePacket decode(FriendlyByteBuf b) { return new ChibakuModePacket(b.readBoolean()); }
    public static void handle(ChibakuModePacket p, NetContext c) {
        ServerPlayer sp = c.sender();
        if (sp != null) Dna.get(sp).ifPresent(d -> {
            d.setChibakuFallMode(p.fallMode);
            ModNetwork.sync(sp);
        });
    }
}
