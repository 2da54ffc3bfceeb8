/*
 * Stores which entity id the sender's Edo Tensei summon uses. The Dna capability decides through
 * canEdoSummon whether that id is permitted. A refused id leaves the selection unchanged and shows
 * an action-bar notice, while an accepted one is saved and ModNetwork.sync is called for the
 * player.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Selects which entity Edo Tensei summons, if the player is allowed to summon it. */
public record SelectEdoSummonPacket(String entityId) {

    public static void encode(SelectEdoSummonPacket msg, FriendlyByteBuf buf) { buf.writeUtf(msg.entityId); }
    public static SelectEdoSummonPacket decode(FriendlyByteBuf buf) { return new SelectEdoSummonPacket(buf.readUtf()); }

    public static void handle(SelectEdoSummonPacket msg, NetContext ctx) {
        ServerPlayer player = ctx.sender();
        if (player == null) return;
        Dna.get(player).ifPresent(cap -> {
            if (!cap.canEdoSummon(msg.entityId)) {
                player.displayClientMessage(Component.translatable("message.fantasydna.edo_no_kills"), true);
                return;
            }
            cap.setSelectedEdoSummon(msg.entityId);
            // The sync runs after the setter so that the sent state already holds the new
            // selection.
            ModNetwork.sync(player);
        });
    }
}
