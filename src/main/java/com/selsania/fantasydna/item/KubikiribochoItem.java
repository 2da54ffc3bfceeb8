package com.selsania.fantasydna.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Zabuza's cleaver. Holding use raises the broad blade as a guard; the damage cut itself is
 * applied by DnaGameplayEvents while the sword is in use.
 */
public class KubikiribochoItem extends SwordItem {
    public KubikiribochoItem(Properties properties) {
        // Adds +8 attack damage and -2.8 attack speed to the Netherite tier values.
        super(Tiers.NETHERITE, properties.attributes(SwordItem.createAttributes(Tiers.NETHERITE, 8, -2.8F)));
    }

    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.BLOCK; }

    /** The guard lasts as long as use is held. */
    @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }
}
