package com.selsania.fantasydna.item;

import com.selsania.fantasydna.core.SoundCompat;
import com.selsania.fantasydna.dna.WhirlStance;
import com.selsania.fantasydna.entity.ThrownChaosBladeEntity;
import com.selsania.fantasydna.registry.ModEntities;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
 * Holding use spins the blade in the whirl stance; letting go after a full wind-up throws it on
 * its chain, and the thrown blade flies back on its own, so the held one is never used up.
 */
public class BladeOfChaosItem extends SwordItem {
    /** Ticks of use needed before a release throws. */
    private static final int MIN_THROW_TICKS = 10;
    private static final int THROW_COOLDOWN = 20;

    public BladeOfChaosItem(Properties properties) {
        // Adds +6 attack damage and -2.4 attack speed to the Netherite tier values.
        super(Tiers.NETHERITE, properties.attributes(SwordItem.createAttributes(Tiers.NETHERITE, 6, -2.4F)));
    }

    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    /** The spin is drawn by the chaos_spin model property, not by a vanilla pose. */
    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.NONE; }

    @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }

    @Override public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        WhirlStance.tick(level, entity, false);
    }

    @Override public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (level.isClientSide || !(entity instanceof ServerPlayer player)) return;
        WhirlStance.stop(level, player, false);
        if (getUseDuration(stack, entity) - timeLeft < MIN_THROW_TICKS) return;
        ThrownChaosBladeEntity blade = new ThrownChaosBladeEntity(ModEntities.THROWN_CHAOS_BLADE.get(), level, player, stack.copyWithCount(1));
        // Speed 1.8 with no spread; the blade turns back on its own after 6 blocks.
        blade.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.8F, 0.0F);
        level.addFreshEntity(blade);
        player.getCooldowns().addCooldown(this, THROW_COOLDOWN);
        level.playSound(null, player.blockPosition(), SoundCompat.ev(SoundEvents.TRIDENT_THROW), SoundSource.PLAYERS, 0.8F, 0.8F);
    }
}
