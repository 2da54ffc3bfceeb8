/*
 * Item for one summoning contract type each. Using it in hand only shows a message pointing the
 * player to an altar; the stack is never consumed. The tooltip names the contract's destination
 * and repeats the altar hint.
 */
package com.selsania.fantasydna.item;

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

public class SummoningContractItem extends Item {
    /**
     * Fixed at construction, so each item instance stands for exactly one contract type, and
     * getContractType exposes it to callers holding the stack.
     */
    private final SummoningContractType contractType;

    public SummoningContractItem(SummoningContractType contractType, Properties properties) {
        super(properties);
        this.contractType = contractType;
    }

    public SummoningContractType getContractType() {
        return contractType;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.displayClientMessage(Component.translatable("message.fantasydna.contract_use_altar"), true);
        }
        // The stack is returned unchanged; sided success only plays the hand swing on the client.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext level, List<Component> tooltip, TooltipFlag flag) {
        // The type's translatable display name is passed as an argument into the destination line.
        tooltip.add(Component.translatable("tooltip.fantasydna.contract_destination", contractType.displayName()).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.fantasydna.contract_altar").withStyle(ChatFormatting.GOLD));
    }
}
