package com.selsania.fantasydna.item;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.core.SoundCompat;
import com.selsania.fantasydna.dna.WhirlStance;
import com.selsania.fantasydna.entity.ThrownPoseidonTridentEntity;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.registry.ModEntities;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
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
 * Poseidon's trident. Using it binds it to the wielder; holding use whirls it in the water stance,
 * and letting go after a full wind-up throws it. The thrown trident leaves the hand and comes back
 * on recall.
 */
public class PoseidonTridentItem extends SwordItem {
    /** Ticks of use needed before a release throws. */
    private static final int MIN_THROW_TICKS = 10;

    public PoseidonTridentItem(Properties properties) {
        // Adds +7 attack damage and -2.6 attack speed to the Netherite tier values.
        super(Tiers.NETHERITE, properties.attributes(SwordItem.createAttributes(Tiers.NETHERITE, 7, -2.6F)));
    }

    /** Whether a Poseidon trident is anywhere in the player's inventory. */
    public static boolean carriesTrident(ServerPlayer player) {
        return player.getInventory().hasAnyMatching(stack -> stack.getItem() instanceof PoseidonTridentItem);
    }

    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer sp) {
            Dna.get(sp).ifPresent(data -> {
                // bindPoseidonTrident is true only for a new bond, so the message shows once.
                if (data.bindPoseidonTrident()) {
                    sp.displayClientMessage(Component.translatable("message.fantasydna.trident_bound")
                            .withStyle(ChatFormatting.AQUA), true);
                    ModNetwork.sync(sp);
                }
            });
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.SPEAR; }

    @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }

    @Override public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        WhirlStance.tick(level, entity, true);
    }

    @Override public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (level.isClientSide || !(entity instanceof ServerPlayer player)) return;
        WhirlStance.stop(level, player, true);
        if (getUseDuration(stack, entity) - timeLeft < MIN_THROW_TICKS) return;
        ThrownPoseidonTridentEntity thrown = new ThrownPoseidonTridentEntity(ModEntities.THROWN_POSEIDON_TRIDENT.get(),
                level, player, stack.copyWithCount(1));
        thrown.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 2.5F, 0.0F);
        level.addFreshEntity(thrown);
        // The thrown trident carries the item; creative players keep theirs, and the return then
        // hands back no second one.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        level.playSound(null, player.blockPosition(), SoundCompat.ev(SoundEvents.TRIDENT_THROW), SoundSource.PLAYERS, 1.0F, 0.9F);
    }
}
