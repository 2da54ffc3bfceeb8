/*
 * Client-to-server request with no payload: the handler finds the sending player and throws their
 * Gunbai through GunbaiItem.throwGunbai, but only when the main-hand item is a GunbaiItem.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.item.GunbaiItem;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** C->S: throw the Gunbai held in the main hand. */
public record GunbaiThrowPacket() {
    public static void encode(GunbaiThrowPacket msg, FriendlyByteBuf buf) { }
    public static GunbaiThrowPacket decode(FriendlyByteBuf buf) { return new GunbaiThrowPacket(); }
    public static void handle(GunbaiThrowPacket msg, NetContext ctx) {
        ServerPlayer player = ctx.sender();
        if (player == null) return;
        // The held item is checked on the server, so a packet sent without a Gunbai in hand does
        // nothing.
        if (player.getMainHandItem().getItem() instanceof GunbaiItem) GunbaiItem.throwGunbai(player);
    }
}
