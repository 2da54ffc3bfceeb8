package com.selsania.fantasydna.dna;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.entity.JutsuVfxEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Kirigakure no Jutsu: cúpula de neblina densa num ponto — qualquer um dentro dela (exceto o
 *  usuário) fica cego, exceto quem tem dojutsu que enxerga através da névoa (Byakugan/Rinnegan
 *  enxergam tudo; Sharingan de tomoe até EMS enxerga parcialmente).
 *
 *  A visão é lida via {@link Dna#get} no servidor e o efeito é aplicado por mob/player; a parte
 *  visual é a cúpula de neblina mais a cegueira do MobEffect vanilla. */
public final class HiddenMist {
    private HiddenMist() {}

    private enum Sight { CLEAR, PARTIAL, BLIND }

    /**
     * A null caster excludes nobody from the effects. The dome VFX has no owner either way.
     */
    public static void unleash(ServerLevel level, @Nullable LivingEntity caster, double x, double y, double z,
            double radius, int durationTicks) {
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.MIST_DOME, new Vec3(x, y, z), (float) radius, durationTicks,
                null);
        // The search area is a cube, not a sphere, so entities in its corners, beyond radius, are
        // affected too.
        AABB area = new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius);
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, area, e -> e != caster && e.isAlive())) {
            switch (classify(living)) {
                case PARTIAL -> living.addEffect(new MobEffectInstance(MobEffects.BLINDNESS,
                        Math.max(20, durationTicks / 4), 0, false, true));
                case BLIND -> {
                    living.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, durationTicks, 0, false, true));
                    living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, durationTicks, 0, false, true));
                }
                default -> {
                }
            }
        }
        // anéis de nuvem cada vez mais largos até o raio da cúpula
        for (int ring = 1; ring <= 4; ring++) {
            // Ring radii go from radius/4 up to radius, and each spread is half of that.
            double r = radius * ring / 4.0;
            level.sendParticles(ParticleTypes.CLOUD, x, y + 0.6, z, 90, r * 0.5, 0.9, r * 0.5, 0.02);
        }
        level.sendParticles(ParticleTypes.MYCELIUM, x, y + 1.0, z, 160, radius * 0.4, 1.2, radius * 0.4, 0.0);
        level.playSound(null, BlockPos.containing(x, y, z), SoundEvents.AMBIENT_UNDERWATER_ENTER, SoundSource.HOSTILE,
                1.0f, 0.6f);
    }

    /** Sharingan "clássico" (tomoe até mangekyou, incluindo EMS) enxerga PARCIALMENTE na neblina
     *  (cegueira mais curta); Byakugan/Rinnegan/6-Tomoe Rinnegan enxergam TUDO; qualquer outro —
     *  incluindo quem não tem DNA — fica CEGO e lento. */
    private static Sight classify(LivingEntity e) {
        // CLEAR is checked first, so an entity with both Byakugan and a tomoe eye counts as CLEAR.
        // Entities without DNA fall through to BLIND.
        return Dna.get(e).map(d -> {
            if (d.hasEye(SharinganStage.BYAKUGAN) || d.hasEye(SharinganStage.RINNEGAN)
                    || d.hasEye(SharinganStage.SIX_TOMOE_RINNEGAN)) {
                return Sight.CLEAR;
            }
            if (d.hasEye(SharinganStage.EMS) || d.hasEye(SharinganStage.MANGEKYO)
                    || d.hasEye(SharinganStage.TOMOE_3) || d.hasEye(SharinganStage.TOMOE_2)
                    || d.hasEye(SharinganStage.TOMOE_1)) {
                return Sight.PARTIAL;
            }
            return Sight.BLIND;
        }).orElse(Sight.BLIND);
    }
}
