package com.selsania.fantasydna.dna;

import com.selsania.fantasydna.core.SoundCompat;
import com.selsania.fantasydna.entity.JutsuVfxEntity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Os jutsu de elemento concreto: Suiryūdan (dragão d'água), Gōkakyū, Katon: Bakufu Ranbu e
 * Gōka Mekkyaku (fogo). As projeções reutilizam a entidade genérica de VFX (JutsuVfxEntity),
 * cada uma com seu tipo e som.
 */
public final class ElementalJutsu {
    private ElementalJutsu() {}

    /** Suiryūdan no Jutsu: dragão d'água lançado na direção do olhar. */
    public static void suiryudan(ServerPlayer caster, ServerLevel level) {
        Vec3 look = caster.getLookAngle().normalize();
        // The mouth point sits 1.6 blocks ahead of the eyes along the unit look vector, so the
        // projectile and particles start in front of the caster's face.
        Vec3 mouth = caster.getEyePosition().add(look.scale(1.6));
        // The VFX entity is owned by the caster and aimed along the same unit look vector.
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.WATER_DRAGON, mouth, 1.4f, 26, caster).aim(look, 0.95);
        level.sendParticles(ParticleTypes.SPLASH, mouth.x, mouth.y, mouth.z, 60, 0.8, 0.8, 0.8, 0.2);
        level.sendParticles(ParticleTypes.CLOUD, mouth.x, mouth.y, mouth.z, 16, 0.5, 0.5, 0.5, 0.04);
        level.playSound(null, caster.blockPosition(), SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 1.0f, 0.7f);
        level.playSound(null, caster.blockPosition(), SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.PLAYERS, 0.4f, 1.8f);
    }

    /** Gōkakyū no Jutsu: grande bola de fogo lançada na direção do olhar. */
    public static void goukakyuu(ServerPlayer caster, ServerLevel level) {
        Vec3 look = caster.getLookAngle().normalize();
        Vec3 mouth = caster.getEyePosition().add(look.scale(1.6));
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.FIRE_WAVE, mouth, 1.7f, 24, caster).aim(look, 0.75);
        level.sendParticles(ParticleTypes.FLAME, mouth.x, mouth.y, mouth.z, 50, 0.6, 0.6, 0.6, 0.08);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, mouth.x, mouth.y, mouth.z, 10, 0.4, 0.4, 0.4, 0.03);
        level.playSound(null, caster.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.0f, 0.7f);
        level.playSound(null, caster.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.9f, 0.8f);
    }

    /**
     * Katon: Bakufu Ranbu — espiral de fogo lançada à frente do usuário. AoE: incinera o que
     * estiver ao redor de pontos espaçados numa linha à frente.
     */
    public static void katonBakufuRanbu(ServerPlayer caster, ServerLevel level) {
        Vec3 look = caster.getLookAngle().normalize();
        Vec3 mouth = caster.getEyePosition().add(look.scale(1.6));
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.FIRE_SPIRAL, mouth, 2.6f, 55, caster).aim(look, 1.05);

        // 6 pontos espaçados em linha reta à frente — cada um incinera quem estiver por perto e
        // à frente do caster, a menos que uma barreira de dragão d'água bloqueie o caminho.
        for (int i = 1; i <= 6; i++) {
            // Blast centres fall at 6, 12, …, 36 blocks beyond the mouth. Each box reaches 5
            // blocks either way, so neighbouring boxes overlap by 4 blocks, and an entity in an
            // overlap is visited by more than one box.
            Vec3 blast = mouth.add(look.scale(i * 6.0));
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new net.minecraft.world.phys.AABB(blast, blast).inflate(5.0),
                    x -> x != caster && x.isAlive())) {
                Vec3 to = e.getEyePosition().subtract(caster.getEyePosition()).normalize();
                // This skips targets more than about 81 degrees off the look direction (cos ≈
                // 0.15), measured eye to eye from the caster, so things beside or behind the
                // caster are spared.
                if (look.dot(to) < 0.15) continue;
                // The barrier is tested from the mouth point, not from the caster's eyes.
                if (com.selsania.fantasydna.dna.WaterDragonBarrier.blocks(level, mouth, e.getEyePosition())) continue;
                e.hurt(caster.damageSources().indirectMagic(caster, caster), 24f);
                e.igniteForSeconds(10f);
                // This flags the entity so its new motion is sent to clients.
                e.hurtMarked = true;
            }
        }
        level.sendParticles(ParticleTypes.FLAME, mouth.x, mouth.y, mouth.z, 120, 1.0, 1.0, 1.0, 0.12);
        level.sendParticles(ParticleTypes.LAVA, mouth.x, mouth.y, mouth.z, 20, 0.6, 0.6, 0.6, 0.02);
        level.playSound(null, caster.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.2f, 0.5f);
        level.playSound(null, caster.blockPosition(), SoundCompat.ev(SoundEvents.GENERIC_EXPLODE), SoundSource.PLAYERS, 0.9f, 0.6f);
    }

    /** Gōka Mekkyaku: torrente de fogo saindo da boca do usuário. */
    public static void goukaMekkyaku(ServerPlayer caster, ServerLevel level) {
        Vec3 look = caster.getLookAngle().normalize();
        Vec3 mouth = caster.getEyePosition().add(look.scale(1.0));
        // There is no aim call here, unlike the other jutsu. The stream also starts 1 block ahead
        // instead of 1.6.
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.FLAME_STREAM, mouth, 1.6f, 60, caster);
        level.sendParticles(ParticleTypes.FLAME, mouth.x, mouth.y, mouth.z, 60, 0.5, 0.5, 0.5, 0.06);
        level.playSound(null, caster.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.3f, 0.6f);
        level.playSound(null, caster.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0f, 0.5f);
    }
}
