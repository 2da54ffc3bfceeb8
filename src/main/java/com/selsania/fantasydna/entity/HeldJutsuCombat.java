/*
 * Static helpers that turn a player's held jutsu into world effects. hit and combo either spawn a
 * RasenshurikenEntity for jutsu 3 or run an area burst, and jutsu 2 selects the lightning
 * (keraunos) variant. kirin raycasts up to 48 blocks to a ground point and spawns a VFX there.
 * burst is the shared damage path. It first looks for a hostile Gunbai reflector in range and
 * bounces the burst once back onto the caster. Otherwise it damages and slows or knocks back
 * targets, spawns visuals and calls windShell, which breaks blocks only when the DNA_GRIEFING rule
 * is on.
 */
package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.dna.JutsuBalance;
import com.selsania.fantasydna.event.DnaGameplayEvents;
import com.selsania.fantasydna.item.GunbaiItem;
import com.selsania.fantasydna.registry.ModGameRules;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Applies held jutsu projectile, combo, and charge-mode effects. */
public final class HeldJutsuCombat {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private HeldJutsuCombat() {}

    public static void hit(ServerPlayer player, int jutsu, int chakra) {
        // Uses variant 0 when the caller gives none.
        hit(player, jutsu, chakra, 0);
    }

    /** Direct held-mode strike, or a thrown Rasenshuriken for mode 3. */
    public static void hit(ServerPlayer player, int jutsu, int chakra, int variant) {
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        // A held strike reaches at most 4 blocks along the look direction.
        Vec3 end = eye.add(player.getLookAngle().scale(4.0));
        // Mode 3 skips the raycast entirely and throws a shuriken from the eye at 1.55 blocks per
        // tick along the look.
        if (jutsu == 3) {
            RasenshurikenEntity shuriken = new RasenshurikenEntity(level, player);
            shuriken.setPower(chakra);
            shuriken.setVariant(variant);
            shuriken.setPos(eye);
            shuriken.setDeltaMovement(player.getLookAngle().scale(1.55));
            level.addFreshEntity(shuriken);
            return;
        }
        // Shortens the segment to the first solid block, ignoring fluids.
        BlockHitResult block = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        if (block.getType() != HitResult.Type.MISS) end = block.getLocation();
        LivingEntity hit = null;
        Vec3 impact = end;
        // Starting with the squared distance to the segment end means only entities hit no farther
        // than that point can win.
        double nearest = eye.distanceToSqr(end);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(eye, end).inflate(0.7), e -> valid(player, e))) {
            // Each candidate's box, grown by 0.35, is intersected with the segment. The closest
            // entry point wins, and because of <= a later tie replaces an earlier one.
            Optional<Vec3> clipped = e.getBoundingBox().inflate(0.35).clip(eye, end);
            if (clipped.isPresent() && eye.distanceToSqr(clipped.get()) <= nearest) {
                nearest = eye.distanceToSqr(clipped.get());
                impact = clipped.get();
                hit = e;
            }
        }
        // The impact point is the nearest entity's entry point, else the block hit, else the
        // 4-block reach end.
        burst(level, player, impact, chakra, false, jutsu == 2);
    }

    public static void combo(ServerPlayer player, int jutsu, int chakra, Vec3 center) {
        combo(player, jutsu, chakra, 0, center);
    }

    /** Detonates a combined jutsu at the given center. */
    public static void combo(ServerPlayer player, int jutsu, int chakra, int variant, Vec3 center) {
        // A combo shuriken gets no velocity; it is placed at the center and detonated at once.
        if (jutsu == 3) {
            RasenshurikenEntity shuriken = new RasenshurikenEntity(player.level(), player);
            shuriken.setPower(chakra);
            shuriken.setVariant(variant);
            shuriken.setPos(center);
            player.level().addFreshEntity(shuriken);
            shuriken.comboDetonate(center);
        } else {
            burst(player.serverLevel(), player, center, chakra, false, jutsu == 2);
        }
    }

    public static void kirin(ServerPlayer player, int chakra) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(48.0));
        var hit = player.level().clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        Vec3 impact = hit.getLocation();
        // On a miss, the point drops onto the terrain surface in the column under the ray's end,
        // using the heightmap that ignores leaves.
        if (hit.getType() == HitResult.Type.MISS) {
            impact = new Vec3(end.x, player.serverLevel().getHeight(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (int) Math.floor(end.x), (int) Math.floor(end.z)), end.z);
        }
        JutsuVfxEntity.spawn(player.level(), JutsuVfxEntity.Kind.KIRIN, impact, chakra, 52, player);
    }

    public static void burst(ServerLevel level, Entity source, Vec3 center, int chakra, boolean ultimate, boolean keraunos) {
        // The public entry always allows one Gunbai redirect.
        burst(level, source, center, chakra, ultimate, keraunos, true);
    }

    private static void burst(ServerLevel level, Entity source, Vec3 center, int chakra,
                              boolean ultimate, boolean keraunos, boolean allowGunbaiRedirect) {
        double radius = JutsuBalance.radius(ultimate, chakra);
        if (allowGunbaiRedirect && source != null) {
            // Guards must be inside the radius sphere, measured from their box center, hostile to
            // the source, alive and currently reflecting.
            List<LivingEntity> guards = level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(center, center).inflate(radius),
                    e -> e != source && e.isAlive() && !OwnedAllyRelations.areFriendly(source, e)
                            && GunbaiItem.isReflecting(e)
                            && e.getBoundingBox().getCenter().distanceToSqr(center) <= radius * radius);
            // Sorting puts the nearest guard at index 0.
            guards.sort(Comparator.comparingDouble(e -> e.distanceToSqr(center)));
            if (!guards.isEmpty()) {
                // The nearest reflecting guard sends the burst back at the caster.
                LivingEntity guard = guards.get(0);
                // Draws an arc from the guard's eyes toward the caster, with the guard-to-caster
                // distance as its length.
                JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.LIGHTNING_ARC, guard.getEyePosition(),
                        guard.distanceTo(source), 12, guard).aim(source.position().subtract(guard.position()), 0.0);
                // The guard becomes the source and the caster's box center becomes the new center.
                // Passing false stops it bouncing again, and the original area takes no damage.
                burst(level, guard, source.getBoundingBox().getCenter(), chakra, ultimate, keraunos, false);
                return;
            }
        }
        for (LivingEntity t : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(radius), e -> e != source && e.isAlive()
                        && !OwnedAllyRelations.areFriendly(source, e) && !AnimeBossEntity.isRasenganImmune(e)
                        && !DnaGameplayEvents.isKamuiPhased(e))) {
            // The box query is a cube, so this trims it to the sphere. Reflecting targets are
            // skipped even inside a redirected burst.
            if (t.getBoundingBox().getCenter().distanceToSqr(center) > radius * radius
                    || GunbaiItem.isReflecting(t)) continue;
            // The source counts as both the direct and the causing entity of the magic damage.
            t.hurt(level.damageSources().indirectMagic(source, source),
                    JutsuBalance.damage(ultimate, chakra));
            if (keraunos) {
                // Slowness with amplifier 3 (level IV) for 30 ticks replaces knockback.
                t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 3));
            } else {
                // Pushes 1.4 outward horizontally plus 0.5 upward; a target exactly at the center
                // gets only the upward part, because Vec3.normalize returns zero for a near-zero
                // vector.
                Vec3 push = t.position().subtract(center).normalize().scale(1.4);
                t.push(push.x, 0.5, push.z);
            }
        }
        if (keraunos) {
            JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.LIGHTNING_IMPACT, center, (float) radius, 40, source);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, center.x, center.y, center.z,
                    45, radius * 0.5, radius * 0.5, radius * 0.5, 0.10);
        } else if (!ultimate) {
            RasenganEffectEntity ball = new RasenganEffectEntity(level, center);
            ball.setPower(chakra);
            level.addFreshEntity(ball);
        }
        // Only an ultimate non-lightning burst skips windShell; every other combination carves the
        // area.
        if (ultimate && !keraunos) return;
        // An inner radius of 0 makes the carved region a full ball.
        windShell(level, center, 0.0, radius, source);
    }

    private static boolean valid(ServerPlayer player, LivingEntity entity) {
        return entity != player && entity.isAlive() && !OwnedAllyRelations.areFriendly(player, entity)
                && !AnimeBossEntity.isRasenganImmune(entity) && !DnaGameplayEvents.isKamuiPhased(entity);
    }

    /** Spawns cloud particles and, when griefing is enabled, breaks blocks between the inner and outer radius. */
    public static void windShell(ServerLevel level, Vec3 center, double inner, double outer, Entity source) {
        // Particles appear even when block griefing is off.
        level.sendParticles(ParticleTypes.CLOUD, center.x, center.y, center.z,
                6, outer * 0.4, outer * 0.25, outer * 0.4, 0.05);
        if (!level.getGameRules().getBoolean(ModGameRules.DNA_GRIEFING)) return;
        // Walks a cube of half-side ceil(outer), for example 3 for outer 2.5, and keeps offsets
        // whose squared length falls within [inner², outer²], here up to 6.25.
        int r = (int) Math.ceil(outer);
        BlockPos c = BlockPos.containing(center);
        for (int x = -r; x <= r; x++)
            for (int y = -r; y <= r; y++)
                for (int z = -r; z <= r; z++) {
                    double d = x * x + y * y + z * z;
                    if (d > outer * outer || d < inner * inner) continue;
                    BlockPos p = c.offset(x, y, z);
                    // Unloaded positions are skipped, so the sweep never loads chunks.
                    if (!level.hasChunkAt(p)) continue;
                    BlockState s = level.getBlockState(p);
                    // Destroy speed below 0 marks unbreakable blocks, and block entities are
                    // spared; false means the broken blocks drop nothing.
                    if (!s.isAir() && s.getDestroySpeed(level, p) >= 0 && !s.hasBlockEntity())
                        level.destroyBlock(p, false, source);
                }
    }
}
