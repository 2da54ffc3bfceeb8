/*
 * Gives the katana a mark-and-strike cycle. A normal hit stores the struck target's UUID in the
 * item's data, and sneak-use performs a piercing dash that damages and poisons everything along
 * the look line, then re-marks the nearest survivor. tryRecallStrike, called from outside the
 * item, teleports the player to the marked target and makes a shorter dash there, then clears the
 * mark. Both attacks share performPiercingDash, which decides hits with closestPointOnSegment.
 */
package com.selsania.fantasydna.item;

import com.selsania.fantasydna.platform.PlatformServices;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class KatanaItem extends SwordItem {
    /**
     * Item-data key for the marked target's UUID. hurtEnemy and the sneak dash write it; a recall,
     * or a target that is gone, removes it.
     */
    private static final String MARKED_TARGET_TAG = "KatanaMarkedTarget";
    /**
     * 100 ticks, which is five seconds at 20 ticks per second, between sneak dashes; recall
     * strikes set no cooldown.
     */
    private static final int DASH_COOLDOWN_TICKS = 100;
    private static final double DASH_RANGE = 9.0;
    private static final float DASH_DAMAGE = 14.0F;
    private static final float RECALL_DAMAGE = 12.0F;

    public KatanaItem(Properties properties) {
        super(Tiers.NETHERITE, properties.attributes(SwordItem.createAttributes(Tiers.NETHERITE, 7, -2.0F)));
    }

    @Override public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (!target.level().isClientSide && attacker instanceof ServerPlayer && target.isAlive()) {
            PlatformServices.ITEM_DATA.putUUID(stack, MARKED_TARGET_TAG, target.getUUID());
        }
        return super.hurtEnemy(stack, target, attacker);
    }

    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only sneak-use dashes; a plain use passes so other handling can run.
        if (!player.isShiftKeyDown()) return InteractionResultHolder.pass(stack);
        if (player.getCooldowns().isOnCooldown(this)) return InteractionResultHolder.fail(stack);
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            performPiercingDash(sp, stack, DASH_RANGE, DASH_DAMAGE, true);
            player.getCooldowns().addCooldown(this, DASH_COOLDOWN_TICKS);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    public static boolean tryRecallStrike(ServerPlayer player) {
        ItemStack katana = katanaInHands(player);
        if (katana.isEmpty()) return false;
        UUID targetId = PlatformServices.ITEM_DATA.hasUUID(katana, MARKED_TARGET_TAG)
                ? PlatformServices.ITEM_DATA.getUUID(katana, MARKED_TARGET_TAG) : null;
        if (targetId == null) return false;
        // A target that cannot be found in the player's level, or is dead, clears the mark so the
        // stale UUID does not linger.
        if (!(player.serverLevel().getEntity(targetId) instanceof LivingEntity target) || !target.isAlive()) {
            PlatformServices.ITEM_DATA.remove(katana, MARKED_TARGET_TAG);
            return false;
        }
        // The landing spot is 0.65 blocks back from the target along the player's current look, at
        // the target's height. The rotation is kept, so the dash below heads the same way.
        Vec3 behind = target.position().subtract(player.getLookAngle().normalize().scale(0.65));
        player.teleportTo(player.serverLevel(), behind.x, target.getY(), behind.z, player.getYRot(), player.getXRot());
        // The recall dash covers 5 blocks for 12 damage and does not re-mark, so each mark pays
        // for one recall.
        performPiercingDash(player, katana, 5.0, RECALL_DAMAGE, false);
        PlatformServices.ITEM_DATA.remove(katana, MARKED_TARGET_TAG);
        return true;
    }

    private static ItemStack katanaInHands(ServerPlayer player) {
        if (player.getMainHandItem().getItem() instanceof KatanaItem) return player.getMainHandItem();
        if (player.getOffhandItem().getItem() instanceof KatanaItem) return player.getOffhandItem();
        return ItemStack.EMPTY;
    }

    private static void performPiercingDash(ServerPlayer player, ItemStack katana, double range, float damage, boolean markSurvivor) {
        ServerLevel level = player.serverLevel();
        Vec3 start = player.position().add(0, player.getBbHeight() * 0.5, 0);
        Vec3 dir = player.getLookAngle().normalize();
        Vec3 end = start.add(dir.scale(range));
        AABB hitBox = player.getBoundingBox().expandTowards(dir.scale(range)).inflate(1.1, 0.75, 1.1);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, hitBox,
                e -> e != player && e.isAlive() && e.isPickable()).stream()
                .sorted(Comparator.comparingDouble(e -> e.distanceToSqr(player))).toList();
        LivingEntity lastSurvivor = null;
        DamageSource source = level.damageSources().playerAttack(player);
        for (LivingEntity target : targets) {
            Vec3 center = target.position().add(0, target.getBbHeight() * 0.5, 0);
            Vec3 nearest = closestPointOnSegment(center, start, end);
            // A squared distance of 2.35 is about 1.53 blocks from the target's centre to the dash
            // line.
            if (nearest.distanceToSqr(center) > 2.35) continue;
            // A hit that deals no damage skips the poison, the immunity reset and the marking.
            if (!target.hurt(source, damage)) continue;
            target.addEffect(new MobEffectInstance(MobEffects.POISON, 40, 0, false, true));
            // Clearing the post-hit immunity timer lets the target be damaged again right away.
            target.invulnerableTime = 0;
            // Targets arrive nearest first and only the first is stored, so the mark goes to the
            // nearest damaged target that is still alive.
            if (markSurvivor && target.isAlive() && lastSurvivor == null) lastSurvivor = target;
        }
        if (markSurvivor && lastSurvivor != null) PlatformServices.ITEM_DATA.putUUID(katana, MARKED_TARGET_TAG, lastSurvivor.getUUID());
        // Launch speed is 62% of the range per tick plus a small lift, for example 5.58 blocks per
        // tick for the 9-block dash and 3.1 for the 5-block recall.
        Vec3 dashVelocity = dir.scale(range * 0.62).add(0, 0.12, 0);
        player.setDeltaMovement(dashVelocity);
        // hurtMarked makes the server push the new velocity to the player's client. Clearing
        // fallDistance drops any fall built up before the dash.
        player.hurtMarked = true;
        player.fallDistance = 0;
        level.playSound(null, player.blockPosition(),
                com.selsania.fantasydna.core.SoundCompat.ev(SoundEvents.TRIDENT_RIPTIDE_3), SoundSource.PLAYERS, 0.85F, 1.55F);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.9F, 1.35F);
        for (int i = 0; i < 20; i++) {
            Vec3 p = start.lerp(end, i / 19.0);
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, p.x, p.y, p.z, 1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.CRIT, p.x, p.y, p.z, 2, 0.12, 0.08, 0.12, 0.02);
        }
    }

    private static Vec3 closestPointOnSegment(Vec3 point, Vec3 a, Vec3 b) {
        Vec3 ab = b.subtract(a);
        double denom = ab.lengthSqr();
        // A zero-length segment would divide by zero, so the start point stands in for the whole
        // segment.
        if (denom <= 1.0E-7) return a;
        // Projects the point onto the segment and clamps t to [0, 1]. For a=(0,0,0), b=(9,0,0) and
        // point (4,1,0), t is 36/81 and the nearest point is (4,0,0), a squared distance of 1,
        // which is a hit. A point at (12,0,0) clamps to b at squared distance 9 and misses.
        double t = Math.max(0.0, Math.min(1.0, point.subtract(a).dot(ab) / denom));
        return a.add(ab.scale(t));
    }

    @Override public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Shift + sag tik: delici hizli hamle").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Duz vurus hedef isaretler. R: hedefe Raijin kesisi.").withStyle(ChatFormatting.DARK_AQUA));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
