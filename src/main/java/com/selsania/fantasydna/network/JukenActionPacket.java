package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.hyuga.HyugaRotation;
import com.selsania.fantasydna.hyuga.JukenStance;
import com.selsania.fantasydna.hyuga.PalmCombo;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * Hyuga inputs from the client:
 * <ul>
 *   <li>TOGGLE_STANCE — toggle the Juken stance.</li>
 *   <li>ROTATION_START — begin the rotation (only while the stance is active).</li>
 *   <li>ROTATION_STOP — stop the rotation.</li>
 *   <li>COMBO_INPUT — a palm combo input.</li>
 * </ul>
 */
public record JukenActionPacket(Action action) {

    public enum Action { TOGGLE_STANCE, ROTATION_START, ROTATION_STOP, COMBO_INPUT }

    public static void encode(JukenActionPacket msg, FriendlyByteBuf buf) {
        buf.writeEnum(msg.action);
    }

    public static JukenActionPacket decode(FriendlyByteBuf buf) {
        return new JukenActionPacket(buf.readEnum(Action.class));
    }

    public static void handle(JukenActionPacket msg, NetContext ctx) {
        ServerPlayer player = ctx.sender();
        if (player == null) return;
        Dna.get(player).ifPresent(data -> {
            switch (msg.action) {
                case TOGGLE_STANCE  -> JukenStance.toggle(player, data);
                case ROTATION_START -> { if (JukenStance.isActive(data)) HyugaRotation.tryStart(player, data); }
                case ROTATION_STOP  -> HyugaRotation.stop(player, data);
                case COMBO_INPUT    -> PalmCombo.onInput(player, data);
            }
        });
    }
}
