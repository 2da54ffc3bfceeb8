/*
 * Spawns chakra cube entities for two abilities, each cube built from a position, a float and a
 * boolean, then configured with the caster's UUID, a float and a velocity before being added to
 * the level. The prison places one stationary cube at a looked-at entity or point; the barrage
 * places four moving cubes ahead of the caster along the look direction.
 */
package com.selsania.fantasydna.dna;

import com.selsania.fantasydna.entity.ChakraCubeEntity;

import java.util.Comparator;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Kokugan — chakra cube abilities. */
public final class Kokugan {

    private Kokugan() {
    }

    /** Spawns a large prison cube on the entity nearest the looked-at point, or on the point itself. */
    public static void cubePrison(ServerPlayer player, ServerLevel level) {
        // Casts the caster's view up to 24 blocks, ignoring fluids; the hit location becomes the
        // aim point.
        HitResult hit = player.pick(24.0, 1.0f, false);
        Vec3 point = hit.getLocation();
        // Keeps entities whose box centre is within 4 blocks of the aim point (16 is 4 squared),
        // then chooses the one nearest the caster, not the one nearest the point.
        LivingEntity target = level.getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(24.0),
                        e -> e != player && e.isAlive() && !(e instanceof Player)).stream()
                .filter(e -> e.getBoundingBox().getCenter().distanceToSqr(point) < 16.0)
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(player)))
                .orElse(null);
        // With no entity near the aim point the cube is placed at the aim point itself.
        Vec3 center = target != null ? target.getBoundingBox().getCenter() : point;
        // Vec3.ZERO is passed as the velocity, so this cube is given no motion.
        ChakraCubeEntity cube = new ChakraCubeEntity(level, center, 3.2f, true)
                .config(player.getUUID(), 10.0f, Vec3.ZERO);
        level.addFreshEntity(cube);
        level.sendParticles(ParticleTypes.CRIMSON_SPORE, center.x, center.y, center.z, 60, 1.4, 1.4, 1.4, 0.02);
        level.playSound(null, player.blockPosition(), SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.PLAYERS, 0.9f, 0.7f);
    }

    /** Fires four cubes in a slightly jittered spread along the look direction. */
    public static void cubeBarrage(ServerPlayer player, ServerLevel level) {
        Vec3 look = player.getLookAngle().normalize();
        Vec3 origin = player.getEyePosition();
        for (int i = 0; i < 4; i++) {
            // Each axis gets an offset between -0.06 and 0.06 before renormalizing, so the cubes
            // diverge only slightly.
            Vec3 jitter = new Vec3(
                    (player.getRandom().nextDouble() - 0.5) * 0.12,
                    (player.getRandom().nextDouble() - 0.5) * 0.12,
                    (player.getRandom().nextDouble() - 0.5) * 0.12);
            Vec3 dir = look.add(jitter).normalize();
            // Spawn distances are 1.2, 1.6, 2.0 and 2.4 blocks along each cube's own direction, so
            // the four cubes start staggered.
            ChakraCubeEntity cube = new ChakraCubeEntity(level, origin.add(dir.scale(1.2 + i * 0.4)), 1.4f, false)
                    .config(player.getUUID(), 12.0f, dir.scale(1.35));
            level.addFreshEntity(cube);
        }
        level.sendParticles(ParticleTypes.CRIMSON_SPORE, origin.x, origin.y, origin.z, 30, 0.3, 0.3, 0.3, 0.05);
        level.playSound(null, player.blockPosition(), SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 0.9f, 1.4f);
    }
}
