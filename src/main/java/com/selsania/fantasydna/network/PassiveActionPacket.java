package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.dna.Passives;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * Passive actions the player triggers from the client:
 * <ul>
 *   <li>DASH — a dash.</li>
 *   <li>DOUBLE_JUMP — a second jump.</li>
 *   <li>CLIMB_START / CLIMB_STOP — start or stop climbing.</li>
 *   <li>WATER_JUMP — a jump out of water.</li>
 *   <li>TOGGLE — no server action here.</li>
 * </ul>
 */
public record PassiveActionPacket(Action action) {

    public enum Action { DASH, DOUBLE_JUMP, CLIMB_START, CLIMB_STOP, WATER_JUMP, TOGGLE }

    public static void encode(PassiveActionPacket msg, FriendlyByteBuf buf) {
        buf.writeEnum(msg.action);
    }

    public static PassiveActionPacket decode(FriendlyByteBuf buf) {
        return new PassiveActionPacket(buf.readEnum(Action.class));
    }

    public static void handle(PassiveActionPacket msg, NetContext ctx) {
        ServerPlayer player = ctx.sender();
        if (player == null) return;
        Dna.get(player).ifPresent(data -> {
            switch (msg.action) {
                case DASH         -> Passives.dash(player, data);
                case DOUBLE_JUMP  -> Passives.doubleJump(player, data);
                case CLIMB_START  -> Passives.setClimbing(player, data, true);
                case CLIMB_STOP   -> Passives.setClimbing(player, data, false);
                case WATER_JUMP   -> Passives.waterJump(player, data);
                case TOGGLE       -> { }
            }
        });
    }
}
