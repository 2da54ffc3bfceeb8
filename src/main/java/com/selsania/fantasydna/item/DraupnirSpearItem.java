/*
 * A netherite sword that throws a ThrownDraupnirEntity on every right-click and, on every second
 * melee hit, plants one riding the struck target. Both paths first call enforceLimit, which finds
 * the player's stuck spears within 256 blocks and discards the oldest. This leaves room for the
 * new spear within MAX_STUCK. Each spear entity carries a one-item copy, so the held stack is
 * never used up. Throws are spaced by a 6-tick cooldown. The melee counter is kept in the
 * attacker's persistent data, not on the stack.
 */
package com.selsania.fantasydna.item;

import com.selsania.fantasydna.core.SoundCompat;
import com.selsania.fantasydna.entity.ThrownDraupnirEntity;
import com.selsania.fantasydna.registry.ModEntities;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class DraupnirSpearItem extends SwordItem {
    public static final int MAX_STUCK = 8;
    private static final int THROW_COOLDOWN = 6;
    private static final String MELEE_COUNT_TAG = "fantasydnaDraupnirMeleeCount";

    public DraupnirSpearItem(Properties properties) {
        super(Tiers.NETHERITE, properties.attributes(SwordItem.createAttributes(Tiers.NETHERITE, 4, -2.6F)));
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The counter rises on every hit by any attacker, but only server players spawn a spear,
        // and only when the new count is even.
        int swing = attacker.getPersistentData().getInt(MELEE_COUNT_TAG) + 1;
        attacker.getPersistentData().putInt(MELEE_COUNT_TAG, swing);
        if (swing % 2 == 0 && attacker instanceof ServerPlayer player && player.level() instanceof ServerLevel level) {
            enforceLimit(player);
            ThrownDraupnirEntity charge = new ThrownDraupnirEntity(ModEntities.THROWN_DRAUPNIR.get(),
                    level, player, stack.copyWithCount(1));
            // Planted at the target's mid-height and facing the player's yaw. Forced riding then
            // carries the spear along with the target.
            charge.plant(target.position().add(0.0, target.getBbHeight() * 0.5, 0.0), player.getYRot());
            charge.startRiding(target, true);
            level.addFreshEntity(charge);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(), 12, 0.25, 0.35, 0.25, 0.03);
            level.playSound(null, target.blockPosition(), SoundEvents.TRIDENT_HIT, SoundSource.PLAYERS, 0.8F, 1.5F);
        }
        return super.hurtEnemy(stack, target, attacker);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            enforceLimit(serverPlayer);
            ThrownDraupnirEntity spear = new ThrownDraupnirEntity(ModEntities.THROWN_DRAUPNIR.get(),
                    level, serverPlayer, stack.copyWithCount(1));
            // Speed 2.3 with 0.4 inaccuracy gives a slight spread.
            spear.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 2.3F, 0.4F);
            level.addFreshEntity(spear);
            level.playSound(null, player.blockPosition(),
                    SoundCompat.ev(SoundEvents.TRIDENT_THROW),
                    SoundSource.PLAYERS, 0.9F, 1.15F);
        }
        // The cooldown is applied on both sides for every use, and success is returned without
        // shrinking the stack.
        player.getCooldowns().addCooldown(this, THROW_COOLDOWN);
        return InteractionResultHolder.success(stack);
    }

    private void enforceLimit(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // Only stuck spears owned by this player, inside a box grown by 256 blocks each way, are
        // counted. They are sorted by stuckSince so index 0 is the oldest.
        List<ThrownDraupnirEntity> stuck = level.getEntitiesOfClass(
                        ThrownDraupnirEntity.class, player.getBoundingBox().inflate(256.0),
                        e -> e.isOwnedBy(player) && e.isStuck())
                .stream()
                .sorted(Comparator.comparingLong(ThrownDraupnirEntity::stuckSince))
                .toList();
        // Discard the oldest ones so that the next spear keeps the total at MAX_STUCK
        for (int i = 0; i <= stuck.size() - MAX_STUCK; i++) {
            // With 10 stuck, i runs from 0 to 2 and removes three, leaving 7. With 7 or fewer, the
            // loop body never runs.
            stuck.get(i).discard();
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext level, List<Component> tooltip, TooltipFlag flag) {
        // Fixed two-line tooltip with no per-stack data.
        tooltip.add(Component.translatable("tooltip.fantasydna.draupnir_1").withStyle(ChatFormatting.GREEN));
        tooltip.add(Component.translatable("tooltip.fantasydna.draupnir_2").withStyle(ChatFormatting.GRAY));
    }
}
