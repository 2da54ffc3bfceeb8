package com.selsania.fantasydna.hyuga;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.config.FantasyDnaConfig;
import com.selsania.fantasydna.entity.JutsuVfxEntity;
import com.selsania.fantasydna.entity.OwnedAllyRelations;
import com.selsania.fantasydna.event.DnaGameplayEvents;
import com.selsania.fantasydna.network.ModNetwork;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Heavenly Eight Trigrams Field, the clan-original ultimate. A trigram field is laid where the
 * caster stands; once a second every foe inside is struck, slowed and takes a tenketsu stack,
 * and when the time runs out the field collapses, sealing what is left inside and exhausting
 * the caster.
 */
public final class HyugaField {
    /**
     * Field state in the caster's persistent data: the ticks left and the centre, so a caster has
     * at most one field and recasting replaces it.
     */
    private static final String FIELD_TICKS = "fantasydnaHeavenlyFieldTicks";
    private static final String FIELD_X = "fantasydnaHeavenlyFieldX";
    private static final String FIELD_Y = "fantasydnaHeavenlyFieldY";
    private static final String FIELD_Z = "fantasydnaHeavenlyFieldZ";
    private static final double RADIUS = 8.0D;
    private static final int PULSE_INTERVAL = 20;

    private HyugaField() {
    }

    public static void activate(ServerPlayer player, ServerLevel level, int ticks) {
        CompoundTag pd = player.getPersistentData();
        pd.putInt(FIELD_TICKS, ticks);
        pd.putDouble(FIELD_X, player.getX());
        pd.putDouble(FIELD_Y, player.getY());
        pd.putDouble(FIELD_Z, player.getZ());
        JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.TRIGRAM_FIELD, player.position(), (float) RADIUS, ticks, player);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 0.8F);
    }

    /** Counts the field down, pulses once a second and collapses it on the last tick. */
    public static void tickServer(ServerPlayer player, PlayerDna data) {
        CompoundTag pd = player.getPersistentData();
        // A missing key reads as 0, which means no active field.
        int left = pd.getInt(FIELD_TICKS);
        if (left <= 0 || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        Vec3 center = new Vec3(pd.getDouble(FIELD_X), pd.getDouble(FIELD_Y), pd.getDouble(FIELD_Z));
        if (left == 1) {
            pd.remove(FIELD_TICKS);
            pd.remove(FIELD_X);
            pd.remove(FIELD_Y);
            pd.remove(FIELD_Z);
            collapse(level, player, data, center);
            return;
        }
        pd.putInt(FIELD_TICKS, left - 1);
        if ((left - 1) % PULSE_INTERVAL == 0) {
            pulse(level, player, center);
        }
    }

    private static void pulse(ServerLevel level, ServerPlayer player, Vec3 center) {
        for (LivingEntity foe : foesInside(level, player, center)) {
            foe.hurt(player.damageSources().indirectMagic(player, player), scale(foe, 0.2D));
            foe.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 1, false, true));
            HyugaTenketsu.addStacks(foe, player.getUUID(), 1);
            level.sendParticles(ParticleTypes.CRIT, foe.getX(), foe.getY() + foe.getBbHeight() * 0.6D, foe.getZ(),
                    6, 0.2D, 0.3D, 0.2D, 0.03D);
        }
        level.playSound(null, BlockPos.containing(center), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.6F, 1.5F);
    }

    private static void collapse(ServerLevel level, ServerPlayer player, PlayerDna data, Vec3 center) {
        for (LivingEntity foe : foesInside(level, player, center)) {
            foe.hurt(player.damageSources().indirectMagic(player, player), scale(foe, 0.8D));
            HyugaTenketsu.addStacks(foe, player.getUUID(), FantasyDnaConfig.TENKETSU_MAX_STACKS.get());
            // Thrown out from the centre of the field.
            foe.knockback(1.0D, center.x - foe.getX(), center.z - foe.getZ());
        }
        for (int ring = 0; ring < 3; ring++) {
            // Rings of radius 8, 5.5 and 3 closing in on the centre.
            double radius = RADIUS - ring * 2.5D;
            for (int i = 0; i < 32; i++) {
                double angle = i * Math.PI / 16.0D;
                level.sendParticles(ParticleTypes.END_ROD, center.x + Math.cos(angle) * radius,
                        center.y + 0.3D + ring * 0.4D, center.z + Math.sin(angle) * radius, 1, 0, 0, 0, 0);
            }
        }
        level.playSound(null, BlockPos.containing(center), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.0F, 0.7F);
        // Like the 128 palms, the ultimate leaves its caster exhausted for 2 seconds.
        data.setExhaustedTicks(40);
        player.displayClientMessage(Component.translatable("message.fantasydna.exhausted"), true);
        ModNetwork.sync(player);
    }

    /** Living foes within the field's circle, up to 3 blocks above or below its centre. */
    private static List<LivingEntity> foesInside(ServerLevel level, ServerPlayer player, Vec3 center) {
        return level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(RADIUS, 3.0D, RADIUS),
                e -> e != player && e.isAlive() && !isFriendly(player, e) && !DnaGameplayEvents.isKamuiPhased(e)
                        && horizontalDistanceSqr(e, center) <= RADIUS * RADIUS);
    }

    private static double horizontalDistanceSqr(LivingEntity entity, Vec3 center) {
        double dx = entity.getX() - center.x;
        double dz = entity.getZ() - center.z;
        return dx * dx + dz * dz;
    }

    private static boolean isFriendly(ServerPlayer player, LivingEntity target) {
        return OwnedAllyRelations.areFriendly(player, target)
                || target instanceof Player && !FantasyDnaConfig.HYUGA_FRIENDLY_FIRE.get() && target.isAlliedTo(player);
    }

    private static float scale(LivingEntity target, double base) {
        // Base × 7 × the Hyuga multiplier × the PvP or PvE multiplier, as in HyugaAbilities.
        return (float) (base * 7.0D * FantasyDnaConfig.HYUGA_DAMAGE_MULTIPLIER.get()
                * (target instanceof Player ? FantasyDnaConfig.PVP_DAMAGE_MULTIPLIER.get()
                : FantasyDnaConfig.PVE_DAMAGE_MULTIPLIER.get()));
    }
}
