/*
 * Client-to-server packet with no payload that calls upgradeSharingan on the sender's DNA data and
 * then syncs it.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record UpgradeSharinganPacket() {
    public static void encode(UpgradeSharinganPacket msg, FriendlyByteBuf buf) {
    }

    public static UpgradeSharinganPacket decode(FriendlyByteBuf buf) {
        return new UpgradeSharinganPacket();
    }

    public static void handle(UpgradeSharinganPacket msg, NetContext ctx) {
        // The sender is read inside the task queued with enqueueWork, so the upgrade and the sync
        // both happen when that queue runs, not at receipt.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.sender();
            if (player != null) {
                Dna.get(player).ifPresent(d -> {
                    d.upgradeSharingan();
                    ModNetwork.sync(player);
                });
            }
        });
    }
}
