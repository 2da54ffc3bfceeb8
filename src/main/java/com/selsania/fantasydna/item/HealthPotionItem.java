/*
 * A drinkable item whose effects all wait for the server-side finish of a 32-tick drink. The
 * finish calls drinkHealthPotion on the player's DNA data and plays the level-up sound at a raised
 * pitch. It shows the POTION_BONUS amount in the action bar, takes one potion outside creative
 * mode and calls ModNetwork.sync.
 */
package com.selsania.fantasydna.item;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.network.ModNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/** Drinking it raises max health permanently by {@link PlayerDna#POTION_BONUS}. */
public class HealthPotionItem extends Item {
    public HealthPotionItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only starts the drink; the bonus is applied in finishUsingItem.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.DRINK; }

    @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return 32; }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // The client and non-player entities get the stack back unchanged.
        if (!(entity instanceof ServerPlayer player)) return stack;
        // Without the DNA capability nothing is applied and the potion is not consumed.
        Dna.get(player).ifPresent(data -> {
            data.drinkHealthPotion();
            level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6F, 1.4F);
            // The message shows the fixed bonus constant, not the player's new total.
            player.displayClientMessage(Component.translatable("message.fantasydna.health_potion", PlayerDna.POTION_BONUS)
                    .withStyle(ChatFormatting.AQUA), true);
            if (!player.getAbilities().instabuild) stack.shrink(1);
            // The sync runs last, after both the data and the stack have changed.
            ModNetwork.sync(player);
        });
        return stack;
    }
}
