/*
 * A drinkable item that gives a server-side player every DNA trait at once. Use starts a 32-tick
 * drink with the drink animation. When it finishes, the server grants the traits, plays the DNA
 * change sound at a lower pitch and shows an action-bar message naming "ALL". It then takes one
 * potion unless the player is in creative mode and calls ModNetwork.sync. The client and any
 * non-player drinker get the stack back unchanged.
 */
package com.selsania.fantasydna.item;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/** Drinking it grants every DNA trait at once, past the usual three-trait limit. */
public class AllDnaPotionItem extends Item {
    public AllDnaPotionItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only starts the use; nothing changes until finishUsingItem runs once getUseDuration's 32
        // ticks have passed.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.DRINK; }

    @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return 32; }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // The client's own finish returns here, so traits are granted only on the server.
        if (!(entity instanceof ServerPlayer player)) return stack;
        // If the player has no DNA capability, the lambda never runs and the potion is kept.
        Dna.get(player).ifPresent(data -> {
            // grantAllTraits also hands out every trait's earned ladder arts.
            data.grantAllTraits();
            level.playSound(null, player.blockPosition(), ModSounds.DNA_CHANGE.get(), SoundSource.PLAYERS, 1.0F, 0.8F);
            player.displayClientMessage(Component.translatable("message.fantasydna.trait_applied", "ALL")
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
            if (!player.getAbilities().instabuild) stack.shrink(1);
            // The sync comes last, after the traits and the stack have both changed.
            ModNetwork.sync(player);
        });
        return stack;
    }
}
