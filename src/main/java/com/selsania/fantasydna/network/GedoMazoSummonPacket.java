package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.dna.GedoMazoSummon;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Client -> server: summon through {@link GedoMazoSummon}. The Juubi flag
 *  only holds if the player's Gedo Mazo holds all nine bijuu. */
public record GedoMazoSummonPacket(boolean juubi) {
    public static void encode(GedoMazoSummonPacket msg, FriendlyByteBuf buf) { buf.writeBoolean(msg.juubi); }
    public static GedoMazoSummonPacket decode(FriendlyByteBuf buf) { return new GedoMazoSummonPacket(buf.readBoolean()); }
    public static void handle(GedoMazoSummonPacket msg, NetContext ctx) {
        ServerPlayer sp = ctx.sender();
        if (sp == null) return;
        Dna.get(sp).ifPresent(d -> GedoMazoSummon.summon(sp, d, msg.juubi && d.gedoMazoHoldsAllNine()));
    }
}
