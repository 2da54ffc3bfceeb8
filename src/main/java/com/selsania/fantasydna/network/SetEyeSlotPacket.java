/*
 * Installs an eye of a given Sharingan stage into the left or right slot of the sender's Dna
 * capability. finalEye first adjusts the requested stage for the slot's state. The handler then
 * consumes a matching eye item unless the player is in creative building mode, and hands back any
 * previously installed eye as an item with its blindness and red flag. Finally it stores the new
 * eye with the consumed item's data. Requests for NONE are ignored.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.eye.EyeSlot;
import com.selsania.fantasydna.item.EyeItem;
import com.selsania.fantasydna.platform.NetContext;
import com.selsania.fantasydna.registry.ModItems;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public record SetEyeSlotPacket(EyeSlot slot, SharinganStage eye) {

    public static void encode(SetEyeSlotPacket msg, FriendlyByteBuf buf) {
        buf.writeEnum(msg.slot);
        buf.writeEnum(msg.eye);
    }

    public static SetEyeSlotPacket decode(FriendlyByteBuf buf) {
        return new SetEyeSlotPacket(buf.readEnum(EyeSlot.class), buf.readEnum(SharinganStage.class));
    }

    public static void handle(SetEyeSlotPacket msg, NetContext ctx) {
        ServerPlayer sender = ctx.sender();
        if (sender == null || msg.eye == SharinganStage.NONE) return;
        Dna.get(sender).ifPresent(cap -> {
            // The comparison below uses this adjusted stage, so asking for MANGEKYO on a MANGEKYO
            // slot counts as a change to EMS.
            SharinganStage requested = finalEye(cap, msg.slot, msg.eye);
            SharinganStage currentEye = msg.slot == EyeSlot.LEFT ? cap.getLeftEye() : cap.getRightEye();
            // The old eye's blindness is captured here, before setEye overwrites it, so the item
            // handed back keeps it.
            int currentBlindness = msg.slot == EyeSlot.LEFT ? cap.getLeftEyeBlindness() : cap.getRightEyeBlindness();

            // Re-equipping what is already socketed is a no-op: it does not consume another Eye item.
            if (currentEye == requested) {
                sender.displayClientMessage(Component.translatable("message.fantasydna.eye_equipped",
                        msg.slot.name(), requested.name()), true);
                return;
            }

            // Creative players install the eye with blindness 0 and no red flag, because no item
            // supplies those values.
            int blindness = 0;
            boolean red = false;
            if (!sender.getAbilities().instabuild) {
                // The item is matched by the raw requested stage, so a blind slot given a TOMOE_1
                // request consumes a TOMOE_1 item yet installs MANGEKYO.
                ItemStack consumed = consumeEye(sender, msg.eye);
                if (consumed == null) {
                    sender.displayClientMessage(Component.translatable("message.fantasydna.eye_item_missing"), true);
                    return;
                } else {
                    blindness = EyeItem.getBlindness(consumed);
                    red = EyeItem.isRed(consumed);
                }
            }

            boolean currentRed = cap.isEyeRed(msg.slot);
            if (currentEye != SharinganStage.NONE) {
                giveEyeBack(sender, currentEye, currentBlindness, currentRed);
            }

            cap.setEye(msg.slot, requested, blindness);
            cap.setEyeRed(msg.slot, red);
            // Reapply the current eye power state to the newly installed eye.
            cap.setEyePowerActive(cap.isEyePowerActive());
            sender.displayClientMessage(Component.translatable("message.fantasydna.eye_equipped",
                    msg.slot.name(), requested.name()), true);
            ModNetwork.syncTracking(sender);
        });
    }

    /**
     * Any Sharingan stage sent to a blind slot becomes MANGEKYO, and MANGEKYO or EMS sent to a
     * slot already holding MANGEKYO becomes EMS. Blindness is checked first, so a blind MANGEKYO
     * slot receiving EMS gets MANGEKYO.
     */
    private static SharinganStage finalEye(PlayerDna cap, EyeSlot slot, SharinganStage requested) {
        SharinganStage current = slot == EyeSlot.LEFT ? cap.getLeftEye() : cap.getRightEye();
        boolean blind = slot == EyeSlot.LEFT ? cap.isLeftEyeBlind() : cap.isRightEyeBlind();
        if (blind && isSharingan(requested)) return SharinganStage.MANGEKYO;
        if (current == SharinganStage.MANGEKYO && (requested == SharinganStage.MANGEKYO || requested == SharinganStage.EMS)) {
            return SharinganStage.EMS;
        }
        return requested;
    }

    private static boolean isSharingan(SharinganStage eye) {
        return eye == SharinganStage.TOMOE_1 || eye == SharinganStage.TOMOE_2 || eye == SharinganStage.TOMOE_3
                || eye == SharinganStage.MANGEKYO || eye == SharinganStage.EMS;
    }

    private static ItemStack consumeEye(ServerPlayer player, SharinganStage eye) {
        for (int loop = 0; loop < player.getInventory().getContainerSize(); loop++) {
            ItemStack stack = player.getInventory().getItem(loop);
            if (EyeItem.matches(stack, eye)) {
                // The copy is taken before shrinking so the returned stack keeps the eye's data
                // even if the source stack empties.
                ItemStack taken = stack.copyWithCount(1);
                stack.shrink(1);
                return taken;
            }
        }
        return null;
    }

    /**
     * Rebuilds the old eye as an item; if the inventory cannot take it, it is dropped at the
     * player.
     */
    private static void giveEyeBack(ServerPlayer player, SharinganStage eye, int blindness, boolean red) {
        ItemStack returned = EyeItem.create(ModItems.EYE.get(), eye, blindness, red);
        if (!player.getInventory().add(returned)) {
            player.drop(returned, false);
        }
    }
}
