/*
 * Asks the server to break the sender's weapon bonds, with an empty payload. handle calls
 * breakWeaponBonds and reports the ids it returns in red. It syncs only when at least one bond was
 * broken, and shows a "none" message otherwise.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.platform.NetContext;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client -> server: break the player's weapon bonds.
 */
public record BreakBondPacket() {

    /**
     * The record has no fields, so nothing is written and decode reads nothing.
     */
    public static void encode(BreakBondPacket msg, FriendlyByteBuf buf) {}

    public static BreakBondPacket decode(FriendlyByteBuf buf) {
        return new BreakBondPacket();
    }

    public static void handle(BreakBondPacket msg, NetContext ctx) {
        ServerPlayer player = ctx.sender();
        if (player == null) return;
        Dna.get(player).ifPresent(data -> {
            List<String> ids = data.breakWeaponBonds();
            // An empty list means nothing changed, so the handler returns before syncing.
            if (ids.isEmpty()) {
                player.displayClientMessage(Component.translatable("message.fantasydna.bond_none"), true);
                return;
            }
            player.displayClientMessage(Component.translatable(
                    "message.fantasydna.bond_broken",
                    String.join(", ", ids)).withStyle(ChatFormatting.RED), true);
            ModNetwork.sync(player);
        });
    }
}
