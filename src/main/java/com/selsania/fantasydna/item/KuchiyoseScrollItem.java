/*
 * Unlocks the universal summoning skill for a player who already holds at least one summoning
 * contract. On the server, use reads the player's DNA data and refuses with an action-bar message
 * when no contract is held or the skill is already unlocked. Otherwise it unlocks the skill, and
 * only then is one scroll consumed (except in creative building mode) and the data synced to the
 * client. The client side just reports sided success.
 */
package com.selsania.fantasydna.item;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.network.ModNetwork;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class KuchiyoseScrollItem extends Item {
    public static final String SKILL_ID = "universal_kuchiyose";

    public KuchiyoseScrollItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player instanceof ServerPlayer serverPlayer) {
            // A single-element array lets the lambda report the unlock back to use, since captured
            // locals must be effectively final; it stays false when the player has no DNA data, so
            // nothing is consumed in that case.
            boolean[] unlocked = {false};
            Dna.get(serverPlayer).ifPresent(data -> {
                boolean hasAnyContract = false;
                // ORs over every contract type, so any one contract is enough to pass.
                for (SummoningContractType type : SummoningContractType.values()) {
                    hasAnyContract |= data.hasSummoningContract(type);
                }
                if (!hasAnyContract) {
                    serverPlayer.displayClientMessage(Component.translatable("message.fantasydna.contract_required_any"), true);
                    return;
                }
                if (data.hasUnlockedSkill(SKILL_ID)) {
                    serverPlayer.displayClientMessage(Component.translatable("message.fantasydna.kuchiyose_already_unlocked"), true);
                    return;
                }
                data.unlockSkill(SKILL_ID);
                unlocked[0] = true;
                serverPlayer.sendSystemMessage(Component.translatable("message.fantasydna.kuchiyose_unlocked").withStyle(ChatFormatting.GOLD));
            });
            // Consumption and sync sit outside the lambda and run only on the unlock path, so both
            // refusals leave the scroll in hand.
            if (unlocked[0]) {
                if (!serverPlayer.getAbilities().instabuild) {
                    stack.shrink(1);
                }
                ModNetwork.sync(serverPlayer);
            }
            // The server reports success even when the use was refused.
            return InteractionResultHolder.success(stack);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.fantasydna.kuchiyose_scroll").withStyle(ChatFormatting.GRAY));
    }
}
