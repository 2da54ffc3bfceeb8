/*
 * Client-to-server packet naming a passive ability by id. handle resolves the id with
 * PassiveAbility.byId and checks that the sender has unlocked a skill with the same id. It then
 * flips the passive with togglePassive and reports on or off with the passive's display name
 * before syncing.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.dna.PassiveAbility;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public record TogglePassivePacket(String passiveId) {
    public static void encode(TogglePassivePacket msg, FriendlyByteBuf buf) {
        buf.writeUtf(msg.passiveId);
    }

    public static TogglePassivePacket decode(FriendlyByteBuf buf) {
        // Ids of up to 64 characters decode; a longer string makes readUtf throw.
        return new TogglePassivePacket(buf.readUtf(64));
    }

    public static void handle(TogglePassivePacket msg, NetContext ctx) {
        ServerPlayer player = ctx.sender();
        if (player == null) {
            return;
        }

        PassiveAbility passive = PassiveAbility.byId(msg.passiveId);
        // An unknown id is dropped silently, before the DNA data is even looked up.
        if (passive == null) {
            return;
        }

        Dna.get(player).ifPresent(data -> {
            if (!data.hasUnlockedSkill(passive.id())) {
                player.displayClientMessage(Component.translatable("message.fantasydna.skill_locked"), true);
                return;
            }

            // The boolean returned by togglePassive picks the on or off message.
            boolean on = data.togglePassive(passive);
            player.displayClientMessage(Component.translatable(
                    on ? "message.fantasydna.passive_on" : "message.fantasydna.passive_off",
                    Component.literal(passive.displayName())), true);
            ModNetwork.sync(player);
        });
    }
}
