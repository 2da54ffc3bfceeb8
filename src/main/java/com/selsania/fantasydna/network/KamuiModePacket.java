/*
 * Sends one boolean from client to server; the handler stores it as the sender's Kamui
 * invisible-mode flag in their DNA data and pushes the updated data back to them.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** C→S: set the Kamui invisible mode. */
public record KamuiModePacket(boolean invisible) {
    public static void encode(KamuiModePacket p, FriendlyByteBuf b) { b.writeBoolean(p.invisible); }
    public static KamuiModePacket decode(FriendlyByteBuf b) { return new KamuiModePacket(b.readBoolean()); }
    public static void handle(KamuiModePacket p, NetContext c) {
        ServerPlayer sp = c.sender(); if (sp == null) return;
        // sync reaches the sender only, not the players tracking them.
        Dna.get(sp).ifPresent(d -> { d.setKamuiInvisibleMode(p.invisible); ModNetwork.sync(sp); });
    }
}
