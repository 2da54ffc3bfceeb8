/*
 * Client-to-server request that seats one eye item in the player's third eye slot or, when the
 * stage is NONE, empties that slot. decode rebuilds the enum that encode wrote, and handle works
 * on the sender's DNA data. A locked slot, an unsupported stage or a stage that is already seated
 * stops early, with at most a status message. Seating takes one matching item from the inventory
 * unless the player is in instabuild mode, keeps that item's red flag, and hands back any eye
 * already seated before the new stage is written. Each change ends with ModNetwork.syncTracking.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.item.EyeItem;
import com.selsania.fantasydna.platform.NetContext;
import com.selsania.fantasydna.registry.ModItems;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Seats an eye item from the inventory in the third eye slot, or returns the seated eye to the inventory. */
public record SetThirdEyePacket(SharinganStage eye) {
    /**
     * The stage travels as an enum, so decode must read the same enum class.
     */
    public static void encode(SetThirdEyePacket msg, FriendlyByteBuf buf) {
        buf.writeEnum(msg.eye);
    }

    public static SetThirdEyePacket decode(FriendlyByteBuf buf) {
        return new SetThirdEyePacket(buf.readEnum(SharinganStage.class));
    }

    public static void handle(SetThirdEyePacket msg, NetContext ctx) {
        ServerPlayer player = ctx.sender();
        if (player == null) {
            return;
        }

        Dna.get(player).ifPresent(data -> {
            if (!data.canUseThirdEye()) {
                player.displayClientMessage(Component.translatable("message.fantasydna.third_eye_locked"), true);
                return;
            }

            SharinganStage current = data.getThirdEye();
            // NONE means remove. An already empty slot returns with no message and no sync;
            // otherwise the seated eye is handed back with its red flag before the slot and flag
            // are cleared.
            if (msg.eye == SharinganStage.NONE) {
                if (current != SharinganStage.NONE) {
                    giveBack(player, current, data.isThirdEyeRed());
                    data.setThirdEye(SharinganStage.NONE);
                    data.setThirdEyeRed(false);
                    player.displayClientMessage(Component.translatable("message.fantasydna.third_eye_removed"), true);
                    ModNetwork.syncTracking(player);
                }
                return;
            }

            if (!PlayerDna.THIRD_EYE_CHOICES.contains(msg.eye)) {
                player.displayClientMessage(Component.translatable("message.fantasydna.third_eye_unsupported"), true);
                return;
            }

            // Asking for the stage that is already seated returns before any item is taken, so
            // nothing is consumed or handed back.
            if (current == msg.eye) {
                return;
            }

            boolean red = false;
            // In instabuild mode no item is taken and red stays false, so the seated eye is never
            // red.
            if (!player.getAbilities().instabuild) {
                // Take one matching eye item from the inventory.
                ItemStack taken = consume(player, msg.eye);
                if (taken == null) {
                    player.displayClientMessage(Component.translatable("message.fantasydna.eye_item_missing"), true);
                    return;
                }
                red = EyeItem.isRed(taken); // red eyes seat red
            }

            // The old eye is handed back only after the new item was taken, so a missing item
            // leaves the slot and the inventory as they were.
            if (current != SharinganStage.NONE) {
                giveBack(player, current, data.isThirdEyeRed());
            }
            data.setThirdEye(msg.eye);
            data.setThirdEyeRed(red);
            player.displayClientMessage(Component.translatable("message.fantasydna.third_eye_equipped", msg.eye.name()), true);
            ModNetwork.syncTracking(player);
        });
    }

    /**
     * Scans the slots from index 0 and takes one from the first stack that EyeItem.matches
     * accepts, returning a one-count copy, or null when no stack matches.
     */
    private static ItemStack consume(ServerPlayer player, SharinganStage eye) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (EyeItem.matches(stack, eye)) {
                ItemStack taken = stack.copyWithCount(1);
                stack.shrink(1);
                return taken;
            }
        }
        return null;
    }

    private static void giveBack(ServerPlayer player, SharinganStage eye, boolean red) {
        // Builds a new eye item from the stage and red flag instead of keeping the original stack;
        // when Inventory.add reports no room, the item is dropped at the player.
        ItemStack returned = EyeItem.create(ModItems.EYE.get(), eye, 0, red);
        if (!player.getInventory().add(returned)) {
            player.drop(returned, false);
        }
    }
}
