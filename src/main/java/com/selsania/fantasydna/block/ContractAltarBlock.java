/*
 * Block that lets a player sign the summoning contract of the realm it stands in by using the
 * matching contract item on it. The server-side logic in sign decides the outcome. useItemOn only
 * maps that result onto an item-interaction result, so anything other than SUCCESS or CONSUME
 * falls through to the default block interaction. When the player's DNA data is reached, it may
 * sign the contract, unlock sage mode or hand out a scroll, and then it is synced to the client.
 */
package com.selsania.fantasydna.block;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.item.SummoningContractItem;
import com.selsania.fantasydna.item.SummoningContractType;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.registry.ModDimensions;
import com.selsania.fantasydna.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ContractAltarBlock extends Block {
    public ContractAltarBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return switch (sign(level, player, hand)) {
            case SUCCESS -> ItemInteractionResult.SUCCESS;
            case CONSUME -> ItemInteractionResult.CONSUME;
            default -> ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        };
    }

    private InteractionResult sign(Level level, Player player, InteractionHand hand) {
        // On the client the use is reported as a success without changing anything; the server
        // call does the real work.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;
        // Only dimensions that map to a contract type act as altars; anywhere else the use passes
        // on to default handling.
        SummoningContractType realmType = ModDimensions.contractTypeFor(level.dimension());
        if (realmType == null) return InteractionResult.PASS;
        // A missing or wrong-realm contract still ends the interaction with CONSUME and shows an
        // action-bar hint naming the required realm.
        if (!(player.getItemInHand(hand).getItem() instanceof SummoningContractItem contract)
                || contract.getContractType() != realmType) {
            serverPlayer.displayClientMessage(Component.translatable(
                    "message.fantasydna.altar_contract_required", realmType.displayName()), true);
            return InteractionResult.CONSUME;
        }
        Dna.get(serverPlayer).ifPresent(data -> {
            // Signing is tried first. Only when it returns false and the contract level is at
            // least 5 is sage mode tried, and a false from that also falls through to the
            // already-signed hint.
            if (data.signSummoningContract(realmType)) {
                serverPlayer.sendSystemMessage(Component.translatable(
                        "message.fantasydna.contract_signed", realmType.displayName())
                        .withStyle(ChatFormatting.GOLD));
            } else if (data.getSummoningContractLevel(realmType) >= 5
                    && data.unlockSageMode(realmType)) {
                serverPlayer.sendSystemMessage(Component.translatable(
                        "message.fantasydna.sage_unlocked", realmType.displayName())
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
            } else {
                serverPlayer.displayClientMessage(Component.translatable(
                        "message.fantasydna.contract_already_signed", realmType.displayName()), true);
            }
            // Runs on every accepted use: it gives one kuchiyose scroll unless the skill is
            // unlocked or the inventory already holds one, and a full inventory drops the scroll
            // at the player instead.
            if (!data.hasUnlockedSkill("universal_kuchiyose")
                    && !serverPlayer.getInventory().contains(new ItemStack(ModItems.KUCHIYOSE_SCROLL.get()))) {
                ItemStack scroll = new ItemStack(ModItems.KUCHIYOSE_SCROLL.get());
                if (!serverPlayer.addItem(scroll)) serverPlayer.drop(scroll, false);
                serverPlayer.sendSystemMessage(Component.translatable("message.fantasydna.kuchiyose_scroll_received")
                        .withStyle(ChatFormatting.AQUA));
            }
        });
        // Reached on every accepted use, even when nothing changed or no DNA data was present.
        ModNetwork.sync(serverPlayer);
        return InteractionResult.CONSUME;
    }

}
