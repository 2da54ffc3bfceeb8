package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.dna.JutsuBalance;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * C->S: per-skill option select. {@code power} is the cast level for a scalable skill;
 * for the universal Rasenshuriken, {@code variant} (0..2) selects the variant.
 * The skill must be scalable server-side.
 */
public record JutsuOptionsPacket(String skill, int power, int variant) {
    public static void encode(JutsuOptionsPacket p, FriendlyByteBuf b) {
        b.writeUtf(p.skill, 80); b.writeInt(p.power); b.writeInt(p.variant);
    }
    public static JutsuOptionsPacket decode(FriendlyByteBuf b) {
        return new JutsuOptionsPacket(b.readUtf(80), b.readInt(), b.readInt());
    }
    public static void handle(JutsuOptionsPacket p, NetContext context) {
        ServerPlayer sp = context.sender(); if (sp == null) return;
        Dna.get(sp).ifPresent(d -> {
            if (!JutsuBalance.scalable(p.skill)) return;
            d.setCastJutsuLevel(p.skill, p.power);
            // Only variants 0..2 are accepted.
            if (p.skill.equals("universal_rasenshuriken") && p.variant >= 0 && p.variant <= 2) {
                d.setRasenshurikenVariant(p.variant);
            }
            ModNetwork.syncTracking(sp);
        });
    }
}
