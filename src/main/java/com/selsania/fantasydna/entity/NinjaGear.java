/*
 * Static helpers that give a mob ninja gear and let it throw at its target. equip puts an
 * undroppable kunai in the main hand. tickThrow is meant to be called every tick; on the server it
 * sometimes fires a non-pickup shuriken at a live, visible target within a distance band. dropTool
 * spawns either a kunai or a shuriken at random.
 */
package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.core.SoundCompat;
import com.selsania.fantasydna.registry.ModEntities;
import com.selsania.fantasydna.registry.ModItems;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

public final class NinjaGear {
    /**
     * 80 ticks; nextInt(80) == 0 passes on one call in 80, so throws average one per four seconds
     * of calls at 20 ticks a second.
     */
    private static final int THROW_INTERVAL = 20 * 4;
    private static final double MAX_THROW_RANGE = 16.0;
    private static final double MIN_THROW_RANGE = 4.0;
    private static final float THROW_VELOCITY = 1.6F;

    private NinjaGear() {}

    public static void equip(Mob mob) {
        mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.KUNAI.get()));
        mob.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    public static void tickThrow(Mob mob) {
        if (mob.level().isClientSide) return;
        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive()) return;
        double distance = mob.distanceTo(target);
        // Throws happen only between 4 and 16 blocks, with line of sight; the random roll comes
        // last, so it is only drawn when the other checks pass.
        if (distance < MIN_THROW_RANGE || distance > MAX_THROW_RANGE
                || !mob.hasLineOfSight(target)
                || mob.getRandom().nextInt(THROW_INTERVAL) != 0) {
            return;
        }
        ThrownNinjaToolEntity star = new ThrownNinjaToolEntity(
                ModEntities.THROWN_NINJA_TOOL.get(), mob.level(), mob, new ItemStack(ModItems.SHURIKEN.get()));
        // Shuriken thrown by mobs cannot be picked up by players.
        star.setNoPickup(true);
        double dx = target.getX() - mob.getX();
        // The aim point is 40% up the target's height, measured from the projectile's spawn height
        // rather than the mob's feet.
        double dy = target.getY(0.4) - star.getY();
        double dz = target.getZ() - mob.getZ();
        // The vertical term is raised by 0.12 per block of horizontal distance to offset the drop;
        // a target 10 blocks away gets +1.2. The spread value is 6.
        star.shoot(dx, dy + Math.sqrt(dx * dx + dz * dz) * 0.12, dz, THROW_VELOCITY, 6.0F);
        mob.level().addFreshEntity(star);
        mob.level().playSound(null, mob.blockPosition(),
                SoundCompat.ev(SoundEvents.TRIDENT_THROW),
                SoundSource.HOSTILE,
                0.6F, 1.8F);
    }

    public static void dropTool(Mob mob) {
        if (mob.level().isClientSide) return;
        mob.spawnAtLocation(new ItemStack(mob.getRandom().nextBoolean() ? ModItems.KUNAI.get() : ModItems.SHURIKEN.get()));
    }
}
