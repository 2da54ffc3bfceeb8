package com.selsania.fantasydna.dna;

import com.selsania.fantasydna.entity.ThrownPoseidonTridentEntity;
import com.selsania.fantasydna.item.BladeOfChaosItem;
import com.selsania.fantasydna.item.PoseidonTridentItem;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Shared runtime for the spin stance of the Blade of Chaos and Poseidon's
 * Trident, active while the item is being used.
 * <p>
 * While channelling, the wielder spins and any valid target within a short
 * radius around them is struck on a fixed cadence.
 */
public final class WhirlStance {

    /** Fraction of incoming damage taken while the stance is held. */
    public static final float DAMAGE_TAKEN_MULTIPLIER = 0.30f;

    /**
     * Horizontal reach added to each side of the wielder's box. Vertically the box grows by only
     * 1.2.
     */
    private static final double REACH = 2.6;
    private static final int HIT_INTERVAL = 10; // ticks between spin strikes (~2/s)

    private WhirlStance() { }

    public static boolean isWhirling(LivingEntity entity) {
        if (!entity.isUsingItem()) return false;
        ItemStack using = entity.getUseItem();
        return using.getItem() instanceof BladeOfChaosItem
                || using.getItem() instanceof PoseidonTridentItem;
    }

    /** Per-tick while whirling. */
    public static void tick(Level level, LivingEntity wielder, boolean trident) {
        // 0.7 radians per tick is about one full turn every 9 ticks.
        double angle = wielder.tickCount * 0.7; // spin angle
        if (level instanceof ServerLevel server) {
            // a readable ring of spinning motion around the body
            ParticleOptions trail = trident
                    ? ParticleTypes.BUBBLE_POP
                    : ParticleTypes.FLAME;
            for (int i = 0; i < 2; i++) {
                // Two points half a turn apart on a 1.5-block ring.
                double a = angle + i * Math.PI;
                double x = wielder.getX() + Math.cos(a) * 1.5;
                double z = wielder.getZ() + Math.sin(a) * 1.5;
                server.sendParticles(ParticleTypes.SWEEP_ATTACK, x, wielder.getY() + 1.1, z,
                        1, 0, 0, 0, 0);
                server.sendParticles(trail, x, wielder.getY() + 1.0, z, 2, 0.1, 0.25, 0.1, 0.01);
            }
            // Strikes happen only on the server, on ticks where the wielder's age is divisible by
            // 10. The cadence follows the entity's age rather than the start of the stance, so a
            // use shorter than 10 ticks may land no strike.
            if (wielder.tickCount % HIT_INTERVAL == 0) strike(server, wielder, trident);
        }
        // a soft whoosh every 8 ticks marks the spin
        if (wielder.tickCount % 8 == 0) {
            level.playSound(null, wielder.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                    SoundSource.PLAYERS, 0.5f, trident ? 1.2f : 1.6f);
        }
    }

    private static void strike(ServerLevel level, LivingEntity wielder, boolean trident) {
        float damage = trident ? 7.0f : 5.0f; // trident hits harder than the blade
        AABB box = wielder.getBoundingBox().inflate(REACH, 1.2, REACH);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != wielder && e.isAlive() && !isAlly(wielder, e))) {
            // Only the blade's strikes are stopped by a water-dragon wall. The trident's strikes
            // pass through.
            if (!trident && WaterDragonBarrier.blocks(level, wielder.getEyePosition(), victim.getEyePosition())) {
                continue;
            }
            // Cleared so the damage cooldown from an earlier hit cannot swallow this one.
            victim.invulnerableTime = 0; // all strikes count
            boolean hit = wielder instanceof Player p
                    ? victim.hurt(level.damageSources().playerAttack(p), damage)
                    : victim.hurt(level.damageSources().mobAttack(wielder), damage);
            // Effects and knockback apply only when hurt accepted the damage.
            if (!hit) continue;
            if (trident) ThrownPoseidonTridentEntity.applyDrowning(victim);
            else victim.igniteForSeconds(4.0F);
            // light knockback outward from the spinner
            Vec3 push = victim.position().subtract(wielder.position()).normalize().scale(0.45);
            // If both entities stand at the same spot, normalize gives a zero vector and the push
            // is only upward.
            victim.push(push.x, 0.15, push.z);
            // Flags the velocity change so the knockback reaches the client.
            victim.hurtMarked = true;
        }
    }

    private static boolean isAlly(LivingEntity wielder, LivingEntity other) {
        // Only a player wielder has allies: the summons tagged with that player's UUID. Other
        // players are never treated as allies.
        if (!(wielder instanceof Player player)) return false;
        if (other instanceof Player) return false;
        CompoundTag tag = other.getPersistentData();
        return tag.hasUUID("fantasydnaSummonOwner")
                && tag.getUUID("fantasydnaSummonOwner").equals(player.getUUID());
    }

    /** Plays a crisp sound so the end of the stance reads. */
    public static void stop(Level level, LivingEntity wielder, boolean trident) {
        SoundEvent sound = trident
                ? SoundEvents.BUCKET_EMPTY
                : SoundEvents.CHAIN_STEP;
        // A null player means every nearby player hears the sound, the wielder included.
        level.playSound(null, wielder.blockPosition(), sound, SoundSource.PLAYERS, 0.7f, 1.2f);
    }
}
