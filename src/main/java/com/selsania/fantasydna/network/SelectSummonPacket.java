/*
 * Lets the client choose the active summoning contract. The id is read with a 24-character cap and
 * mapped through SummoningContractType.byId. It is saved as the selection only when the Dna
 * capability reports that the player owns that contract; otherwise an action-bar message naming
 * the contract is shown.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.item.SummoningContractType;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Client -> server: chooses which owned summoning contract is selected. */
public record SelectSummonPacket(String type) {

    public static void encode(SelectSummonPacket message, FriendlyByteBuf buffer) {
        // Both sides cap the id at 24 characters, so a longer id cannot be sent.
        buffer.writeUtf(message.type, 24);
    }

    public static SelectSummonPacket decode(FriendlyByteBuf buffer) {
        return new SelectSummonPacket(buffer.readUtf(24));
    }

    public static void handle(SelectSummonPacket message, NetContext ctx) {
        ServerPlayer player = ctx.sender();
        if (player == null) return;
        SummoningContractType type = SummoningContractType.byId(message.type);
        Dna.get(player).ifPresent(cap -> {
            if (!cap.hasSummoningContract(type)) {
                player.displayClientMessage(Component.translatable(
                        "message.fantasydna.contract_required", type.displayName()), true);
                return;
            }
            cap.setSelectedSummon(type);
            ModNetwork.sync(player);
        });
    }
}
