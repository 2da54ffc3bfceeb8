/*
 * Client-to-server packet with no payload that flips skill HUD visibility for the sender and syncs
 * their DNA data.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record ToggleSkillHudPacket() {
    public static void encode(ToggleSkillHudPacket packet, FriendlyByteBuf buffer) {
    }

    public static ToggleSkillHudPacket decode(FriendlyByteBuf buffer) {
        return new ToggleSkillHudPacket();
    }

    public static void handle(ToggleSkillHudPacket packet, NetContext context) {
        ServerPlayer player = context.sender();
        if (player == null) {
            return;
        }

        Dna.get(player).ifPresent(data -> {
            // The value read is isSkillHudVisible but the write goes through
            // setSkillHudVisibleByPlayer, so the stored choice is the inverse of what is visible
            // now.
            data.setSkillHudVisibleByPlayer(!data.isSkillHudVisible());
            ModNetwork.sync(player);
        });
    }
}
