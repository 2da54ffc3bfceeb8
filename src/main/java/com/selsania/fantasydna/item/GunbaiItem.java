/*
 * Makes the fan both a held guard and a throwable. While use is held, each server tick runs
 * reflectNearby, which sends jutsu back through JutsuVfxEntity.reflect and reverses foreign
 * projectiles in a forward cone; the client only shows particles. throwGunbai is a separate server
 * entry point that aims at the nearest living target in a cone, spawns a ThrownGunbaiEntity and
 * puts the GUNBAI item on a short cooldown. isReflecting lets other code ask whether an entity has
 * the guard up.
 */
package com.selsania.fantasydna.item;

import com.selsania.fantasydna.entity.JutsuVfxEntity;
import com.selsania.fantasydna.entity.ThrownGunbaiEntity;
import com.selsania.fantasydna.registry.ModEntities;
import com.selsania.fantasydna.registry.ModItems;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Gunbai fan.
 *
 * Hold use to raise the fan as a guard. While raised it reflects nearby
 * {@link JutsuVfxEntity} jutsu and reverses incoming projectiles.
 * It can also be thrown at the aimed target via {@link #throwGunbai}.
 */
public class GunbaiItem extends SwordItem {
    public GunbaiItem(Properties properties) {
        super(Tiers.NETHERITE, properties.attributes(SwordItem.createAttributes(Tiers.NETHERITE, 6, -2.4F)));
    }

    /**
     * True for as long as a GunbaiItem in either hand is being used.
     */
    public static boolean isReflecting(LivingEntity entity) {
        return entity.isUsingItem() && entity.getUseItem().getItem() instanceof GunbaiItem;
    }

    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.BLOCK; }

    /**
     * 72000 ticks keeps the guard up until the player lets go of use, for practical purposes.
     */
    @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }

    @Override public void onUseTick(Level level, LivingEntity living, ItemStack stack, int remaining) {
        if (living instanceof ServerPlayer player) {
            reflectNearby(player);
        } else if (level.isClientSide && living.tickCount % 6 == 0) {
            Vec3 look = living.getLookAngle();
            level.addParticle(ParticleTypes.ENCHANT,
                    living.getX() + look.x, living.getEyeY(), living.getZ() + look.z, 0, 0, 0);
        }
    }

    /** Server: deflect incoming jutsu + invert nearby thrown projectiles while the guard is up. */
    public static void reflectNearby(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        boolean hitSomething = false;
        for (Entity entity : level.getEntities(player, player.getBoundingBox().inflate(5.0))) {
            // Only things roughly in front of the guard are affected.
            Vec3 rel = entity.position().subtract(eye);
            // Keeps entities whose direction from the eye lies within about 84 degrees of the look
            // vector (dot product at least 0.1). Anything almost exactly at the eye has no usable
            // direction, so it skips the angle test.
            if (rel.lengthSqr() > 0.0001 && look.dot(rel.normalize()) < 0.1) continue;
            if (entity instanceof JutsuVfxEntity jutsu) {
                // Kirin jutsu and the player's own jutsu are never reflected.
                if (jutsu.kind() == JutsuVfxEntity.Kind.KIRIN) continue;
                if (jutsu.owner() == player) continue;
                jutsu.reflect(player);
                hitSomething = true;
            } else if (entity instanceof Projectile projectile) {
                if (projectile.getOwner() == player) continue;
                projectile.setDeltaMovement(projectile.getDeltaMovement().scale(-1.0));
                // Taking ownership makes the next tick's scan skip this projectile, so it is
                // reversed once instead of being flipped back every tick.
                projectile.setOwner(player);
                // Setting hasImpulse makes the server send the new velocity to clients.
                projectile.hasImpulse = true;
                hitSomething = true;
            }
        }
        if (hitSomething) {
            // Plays one particle burst and one sound for each tick in which at least one entity
            // was deflected.
            level.sendParticles(ParticleTypes.ENCHANTED_HIT, eye.x + look.x, eye.y, eye.z + look.z, 14, 0.4, 0.4, 0.4, 0.12);
            level.playSound(null, player.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.8F, 1.4F);
        }
    }

    /** Server: throws the fan toward the aimed target, or straight ahead if there is none. */
    public static void throwGunbai(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        // Returns without effect while the 16-tick cooldown set below is still running.
        if (player.getCooldowns().isOnCooldown(ModItems.GUNBAI.get())) return;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        // Aim assist: snap to the nearest living entity 3-10 blocks away that is roughly in the gaze.
        LivingEntity target = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(10.0), e -> e != player && e.isAlive())) {
            Vec3 to = candidate.getEyePosition().subtract(eye);
            double dist = to.length();
            // Distance is measured eye to eye. For example, a mob 2.5 blocks away is too close,
            // and one 12 blocks away near a corner of the inflated box is out of range.
            if (dist < 3.0 || dist > 10.0) continue;
            // A dot product of at least 0.5 limits targets to within 60 degrees of the look
            // direction; among these, the closest is kept.
            if (look.dot(to.normalize()) < 0.5) continue;
            if (dist < bestDist) { bestDist = dist; target = candidate; }
        }
        Vec3 dir = target != null ? target.getEyePosition().subtract(eye).normalize() : look;
        ThrownGunbaiEntity fan = new ThrownGunbaiEntity(ModEntities.THROWN_GUNBAI.get(), level, player,
                player.getMainHandItem().copyWithCount(1));
        // The fan spawns one block ahead horizontally and just below eye level, then moves 1.5
        // blocks per tick along dir.
        fan.setPos(eye.x + dir.x, eye.y - 0.1, eye.z + dir.z);
        fan.setDeltaMovement(dir.scale(1.5));
        level.addFreshEntity(fan);
        player.getCooldowns().addCooldown(ModItems.GUNBAI.get(), 16);
        level.playSound(null, player.blockPosition(), com.selsania.fantasydna.core.SoundCompat.ev(SoundEvents.TRIDENT_THROW), SoundSource.PLAYERS, 0.9F, 1.2F);
    }

    @Override public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.fantasydna.gunbai_1").withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable("tooltip.fantasydna.gunbai_2").withStyle(net.minecraft.ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.fantasydna.gunbai_3").withStyle(net.minecraft.ChatFormatting.GRAY));
    }
}
