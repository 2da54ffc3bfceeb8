/*
 * Sends one boolean from client to server; the handler writes it into the sender's DNA data as the
 * Kamui toggle-mode flag and then resends that data to the sender.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** C→S: set whether Kamui casts in toggle mode. */
public record KamuiCastModePacket(boolean useToggle) {
    public static void encode(KamuiCastModePacket p, FriendlyByteBuf b) { b.writeBoolean(p.useToggle); }
    public static KamuiCastModePacket decode(FriendlyByteBuf b) { return new KamuiCastModePacket(b.readBoolean()); }
    public static void handle(KamuiCastModePacket p, NetContext c) {
        ServerPlayer sp = c.sender(); if (sp == null) return;
        // With no DNA data present, nothing is set or synced; sync reaches the sender only.
        Dna.get(sp).ifPresent(d -> { d.setKamuiUseToggleMode(p.useToggle); ModNetwork.sync(sp); });
    }
}
