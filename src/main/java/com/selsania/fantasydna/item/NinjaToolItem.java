package com.selsania.fantasydna.item;

import com.selsania.fantasydna.core.SoundCompat;
import com.selsania.fantasydna.entity.ThrownNinjaToolEntity;
import com.selsania.fantasydna.registry.ModEntities;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Kunai and shuriken: each use throws one from the stack, and it drops back where it lands. */
public class NinjaToolItem extends Item {
    public NinjaToolItem(Properties properties) {
        super(properties);
    }

    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide) {
            ThrownNinjaToolEntity tool = new ThrownNinjaToolEntity(ModEntities.THROWN_NINJA_TOOL.get(), level, player, stack.copyWithCount(1));
            // Launch speed 2.0, inaccuracy 0.5.
            tool.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 2.0F, 0.5F);
            boolean kept = ThrowEnchants.infiniteThrow(stack) || player.getAbilities().instabuild;
            // A throw that does not shrink the stack leaves nothing to pick up, or it would add
            // an extra tool.
            tool.setNoPickup(kept);
            tool.setPiercing(ThrowEnchants.pierceThrough(stack));
            level.addFreshEntity(tool);
            if (!kept) stack.shrink(1);
            level.playSound(null, player.blockPosition(), SoundCompat.ev(SoundEvents.TRIDENT_THROW), SoundSource.PLAYERS, 0.6F, 1.8F);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
