/*
 * Throws the kunai on use. The server spawns a ThrownKunaiEntity carrying a one-item copy of the
 * held stack and applies the ThrowEnchants flags for infinite throws and piercing. One kunai is
 * spent unless the player has instabuild abilities or the throw is infinite.
 */
package com.selsania.fantasydna.item;

import com.selsania.fantasydna.entity.ThrownKunaiEntity;
import com.selsania.fantasydna.registry.ModEntities;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.Level;

public class FlyingGodKunaiItem extends SwordItem {
    public FlyingGodKunaiItem(Properties properties) {
        super(Tiers.NETHERITE, properties.attributes(SwordItem.createAttributes(Tiers.NETHERITE, -1, 0.0F)));
    }

    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide) {
            ThrownKunaiEntity kunai = new ThrownKunaiEntity(ModEntities.THROWN_KUNAI.get(), level, player, stack.copyWithCount(1));
            kunai.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 2.45F, 0.12F);
            boolean infinite = ThrowEnchants.infiniteThrow(stack);
            // An infinite throw leaves the held stack whole, so the thrown copy is made impossible
            // to pick up.
            kunai.setNoPickup(infinite);
            kunai.setPiercing(ThrowEnchants.pierceThrough(stack));
            level.addFreshEntity(kunai);
            if (!player.getAbilities().instabuild && !infinite) {
                stack.shrink(1);
            }
            level.playSound(null, player.blockPosition(), com.selsania.fantasydna.core.SoundCompat.ev(SoundEvents.TRIDENT_THROW), SoundSource.PLAYERS, 0.75F, 1.65F);
        }
        // The client also returns success, so the hand swings without waiting for the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
