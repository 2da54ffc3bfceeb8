/*
 * Implements a Byakugan push: cast spawns a push visual on the server, then damages and knocks
 * back every living, non-friendly, non-phased entity within six blocks. guard takes a spawned
 * field entity and, while its owner lives and its life is 12 or less, clears hostile attacks
 * inside its radius by deflecting projectiles and discarding shuriken, charged rasengan effects
 * and listed jutsu visuals.
 */
package com.selsania.fantasydna.hyuga;

import com.selsania.fantasydna.entity.JutsuVfxEntity;
import com.selsania.fantasydna.entity.OwnedAllyRelations;
import com.selsania.fantasydna.entity.RasenganEffectEntity;
import com.selsania.fantasydna.entity.RasenshurikenEntity;
import com.selsania.fantasydna.event.DnaGameplayEvents;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

public final class ByakuganPush {
    private ByakuganPush() {}

    public static void cast(LivingEntity caster) {
        if (!(caster.level() instanceof ServerLevel level)) return;
        Vec3 center = caster.getBoundingBox().getCenter();
        // Radius 6 matches the 6.0 box inflation below and the 36.0 squared-distance check.
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.BYAKUGAN_PUSH, center, 6.0F, 16, caster);
        level.playSound(null, caster.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.5F, 0.65F);
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class,
            caster.getBoundingBox().inflate(6.0), e -> e != caster && e.isAlive()
                && !OwnedAllyRelations.areFriendly(caster, e) && !DnaGameplayEvents.isKamuiPhased(e))) {
            // The inflated box is a cube, so this trims it to a sphere; an entity offset (5, 0, 5)
            // from the center has squared distance 50 and is skipped.
            if (hit.getBoundingBox().getCenter().distanceToSqr(center) <= 36.0) {
                // Zeroing the y component makes the shove horizontal at strength 1.8, with a fixed
                // 0.45 upward lift added by push.
                Vec3 away = hit.position().subtract(caster.position()).multiply(1, 0, 1).normalize().scale(1.8);
                hit.hurt(level.damageSources().indirectMagic(caster, caster), 6.0F);
                hit.push(away.x, 0.45, away.z);
                // Marks the velocity change so it is sent to clients.
                hit.hurtMarked = true;
            }
        }
    }

    public static void guard(JutsuVfxEntity field) {
        Entity caster = field.owner();
        if (!(caster != null && caster.isAlive() && field.life <= 12)) return;
        for (Entity entity : field.level().getEntities(field, field.getBoundingBox().inflate(field.radius()))) {
            // Trims the cube query to a sphere of the field's radius.
            if (entity.position().distanceToSqr(field.position()) > field.radius() * field.radius()) continue;
            if (entity instanceof Projectile projectile) {
                Entity owner = projectile.getOwner();
                if (owner != caster && !OwnedAllyRelations.areFriendly(caster, owner)) {
                    if (projectile instanceof RasenshurikenEntity) {
                        projectile.discard();
                        continue;
                    }
                    Vec3 outward = projectile.position().subtract(field.position()).normalize();
                    // A negative dot product means the projectile is heading inward; it is sent
                    // outward at no less than 0.8, so speed 0.5 becomes 0.8 while 2.0 stays 2.0.
                    if (projectile.getDeltaMovement().dot(outward) < 0) {
                        projectile.setDeltaMovement(outward.scale(Math.max(0.8, projectile.getDeltaMovement().length())));
                        projectile.hurtMarked = true;
                    }
                }
            } else if (entity instanceof RasenganEffectEntity held
                && held.kind() > 0 && held.owner() != caster
                && !OwnedAllyRelations.areFriendly(caster, held.owner())) {
                held.discard();
            } else if (entity instanceof JutsuVfxEntity jutsu && jutsu.owner() != caster
                && !OwnedAllyRelations.areFriendly(caster, jutsu.owner())) {
                // Only the listed kinds are removed; any other hostile visual passes untouched.
                switch (jutsu.kind()) {
                    case FIRE_WAVE, FIRE_SPIRAL, FLAME_STREAM, WATER_DRAGON,
                        WATER_DRAGON_STREAM, AIR_PALM, KIRIN -> jutsu.discard();
                    default -> {
                    }
                }
            }
        }
    }
}
