/*
 * Empty server-bound packet that lets a rider trigger their mount's attack. The handler acts only
 * when the sender's vehicle implements RiddenAttacker and that mount reports the sender as its
 * owner; any other case is ignored without feedback.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.entity.RiddenAttacker;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record RiddenAttackPacket() {

    public static void encode(RiddenAttackPacket packet, FriendlyByteBuf buffer) {
    }

    public static RiddenAttackPacket decode(FriendlyByteBuf buffer) {
        return new RiddenAttackPacket();
    }

    public static void handle(RiddenAttackPacket packet, NetContext ctx) {
        ServerPlayer player = ctx.sender();
        if (player != null && player.getVehicle() instanceof RiddenAttacker mount && mount.isOwner(player)) {
            mount.performPlayerAttack(player);
        }
    }
}
