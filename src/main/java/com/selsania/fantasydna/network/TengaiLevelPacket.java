/*
 * Client-to-server packet with one int that handle stores as the sender's Tengai level, then syncs
 * the DNA data through ModNetwork.sync.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record TengaiLevelPacket(int level) {
    public static void encode(TengaiLevelPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.level);
    }

    public static TengaiLevelPacket decode(FriendlyByteBuf buffer) {
        return new TengaiLevelPacket(buffer.readInt());
    }

    /**
     * With no sender, or no DNA data attached, nothing is changed and nothing is sent. The int is
     * passed to setTengaiLevel exactly as received.
     */
    public static void handle(TengaiLevelPacket packet, NetContext context) {
        ServerPlayer player = context.sender();
        if (player == null) {
            return;
        }

        Dna.get(player).ifPresent(data -> {
            data.setTengaiLevel(packet.level);
            ModNetwork.sync(player);
        });
    }
}
