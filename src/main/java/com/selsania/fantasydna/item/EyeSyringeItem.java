/*
 * Extracts a Sharingan-type eye from a sneaking player on the server. It reads the player's Dna
 * data, picks an eye slot, and turns that eye's stage and blindness into an EyeItem stack. It then
 * resets the slot to NORMAL and syncs the change to the client through ModNetwork. Using it
 * without sneaking, or on the client, changes nothing.
 */
package com.selsania.fantasydna.item;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.eye.EyeSlot;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.registry.ModItems;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class EyeSyringeItem extends Item {
    public EyeSyringeItem(Properties properties) { super(properties); }

    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer && player.isShiftKeyDown()) {
            Dna.get(serverPlayer).ifPresent(d -> {
                // The right eye is chosen whenever it holds a stage other than NONE or NORMAL;
                // otherwise the left is chosen even if it is empty too, and the check below
                // catches that. Example: right NORMAL and left MANGEKYO gives LEFT, while both
                // NORMAL gives LEFT and the no_removable_eye message.
                EyeSlot slot = d.getRightEye() != SharinganStage.NONE && d.getRightEye() != SharinganStage.NORMAL
                        ? EyeSlot.RIGHT : EyeSlot.LEFT;
                SharinganStage stage = slot == EyeSlot.RIGHT ? d.getRightEye() : d.getLeftEye();
                int blindness = slot == EyeSlot.RIGHT ? d.getRightEyeBlindness() : d.getLeftEyeBlindness();
                if (stage == SharinganStage.NONE || stage == SharinganStage.NORMAL) {
                    serverPlayer.displayClientMessage(Component.translatable("message.fantasydna.no_removable_eye"), true);
                    return;
                }
                ItemStack eye = EyeItem.create(ModItems.EYE.get(), stage, blindness);
                // If the inventory cannot take the eye, it is dropped into the world instead of
                // being lost.
                if (!serverPlayer.getInventory().add(eye)) serverPlayer.drop(eye, false);
                // The stage goes back to NORMAL but the blindness stays on the slot, so the socket
                // and the extracted item carry the same blindness value.
                d.setEye(slot, SharinganStage.NORMAL, blindness);
                d.setEyePowerActive(d.isEyePowerActive());
                stack.hurtAndBreak(1, serverPlayer, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
                level.playSound(null, player.blockPosition(), SoundEvents.BEEHIVE_EXIT, SoundSource.PLAYERS, 0.75F, 0.55F);
                serverPlayer.displayClientMessage(Component.translatable("message.fantasydna.eye_extracted", slot.name(), EyeItem.displayName(stage)), true);
                ModNetwork.sync(serverPlayer);
            });
            // The sneaking server path reports success even when the player has no Dna data or no
            // removable eye.
            return InteractionResultHolder.success(stack);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.fantasydna.eye_syringe").withStyle(net.minecraft.ChatFormatting.AQUA));
    }
}
