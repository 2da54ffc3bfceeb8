/*
 * Runs a trade from the fixed EyeTrades.TRADES list, chosen by its index, on the server work
 * queue. It checks the index, then the input items, then the bijuu requirement; only after all
 * three pass does it consume the inputs. It then gives outputCount eye items and reports the
 * result.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.item.EyeItem;
import com.selsania.fantasydna.item.EyeTrades;
import com.selsania.fantasydna.platform.NetContext;
import com.selsania.fantasydna.registry.ModItems;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Client -> server: perform eye-pool trade {@code index}. */
public record EyeTradePacket(int index) {
    public static void encode(EyeTradePacket p, FriendlyByteBuf b) { b.writeVarInt(p.index); }
    public static EyeTradePacket decode(FriendlyByteBuf b) { return new EyeTradePacket(b.readVarInt()); }

    public static void handle(EyeTradePacket p, NetContext ctx) {
        ServerPlayer player = ctx.sender();
        if (player == null) return;
        ctx.enqueueWork(() -> {
            // A negative or too-large index is ignored with no message.
            if (p.index < 0 || p.index >= EyeTrades.TRADES.size()) return;
            EyeTrades.Trade t = EyeTrades.TRADES.get(p.index);
            if (!EyeTrades.hasInputs(player, t)) {
                player.displayClientMessage(Component.translatable("message.fantasydna.eye_trade_missing"), true);
                return;
            }
            // Both checks run before any consume call, so failing either one costs the player
            // nothing.
            if (!EyeTrades.meetsBijuuRequirement(player, t)) {
                player.displayClientMessage(Component.translatable(
                        "message.fantasydna.eye_trade_needs_bijuu", t.requiredBijuuTails()), true);
                return;
            }
            for (EyeTrades.Ingredient in : t.inputs()) EyeTrades.consume(player, in.stage(), in.count());
            for (int i = 0; i < t.outputCount(); i++) {
                // A new stack is built on each pass, so each output is placed or dropped on its
                // own.
                ItemStack out = EyeItem.create(ModItems.EYE.get(), t.output());
                // Inventory.add returns false when the stack does not fully fit; what is left is
                // dropped at the player instead of being lost.
                if (!player.getInventory().add(out)) player.drop(out, false);
            }
            player.displayClientMessage(Component.translatable(
                    "message.fantasydna.eye_trade_done", EyeItem.displayName(t.output())), true);
        });
    }
}
