package com.selsania.fantasydna.network;

import com.selsania.fantasydna.entity.SusanooAvatarEntity;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * Cliente -> Servidor. Quando o jogador está montado no seu Susanoo,
 * o servidor executa o ataque do Susanoo.
 */
public record SusanooAttackPacket() {

    public static void encode(SusanooAttackPacket packet, FriendlyByteBuf buffer) {
        // Sem payload
    }

    public static SusanooAttackPacket decode(FriendlyByteBuf buffer) {
        // The packet carries no payload, so decoding reads nothing from the buffer.
        return new SusanooAttackPacket();
    }

    public static void handle(SusanooAttackPacket packet, NetContext ctx) {
        ServerPlayer player = ctx.sender();
        // Without a server-side sender there is no one to attack for, so the packet is dropped.
        if (player == null) {
            return;
        }
        // Verifica que o jogador está realmente sentado num Susanoo seu.
        if (!(player.getVehicle() instanceof SusanooAvatarEntity susanoo)
                || !susanoo.isOwner(player)) {
            return;
        }

        // Reached only when the sender rides a Susanoo it owns, so other players' avatars cannot
        // be made to attack.
        susanoo.performPlayerAttack(player);
    }
}
