/*
 * Runs six mutant abilities on the server, each as a public static method that takes the player,
 * its ServerLevel and the player's PlayerDna. Every ability first reads the MUTANT trait level and
 * scales its range, duration, amplifier or size step from it, then plays particles and a sound
 * through the private helpers webStrand, speedLines and groundRing. Grow and Shrink share the
 * mutant scale and timer kept in PlayerDna, and revertSize clears both. Web Shot places cobwebs
 * and, when the DNA_GRIEFING game rule is off, hands each one to TempWebManager for later removal.
 */
package com.selsania.fantasydna.dna;

import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.registry.ModGameRules;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Penerapan Mutant DNA — kemampuan "mutant" yang dijalankan di server:
 * <ul>
 *   <li>Speed Up: efek kecepatan yang menumpuk tiap kali dipakai.</li>
 *   <li>Speed Down: makhluk non-pemain di sekitar diperlambat dan
 *       dilemahkan.</li>
 *   <li>Web Swing: benang ditembakkan ke blok yang dibidik dan menarik
 *       pemain ke sana.</li>
 *   <li>Web Shot: benang mengenai sasaran dan menyelimuti area dengan
 *       sarang laba-laba.</li>
 *   <li>Grow / Shrink: mengubah ukuran pemain beserta efeknya.</li>
 *   <li>Shapeshift: berubah ke wujud yang telah ditangkap.</li>
 * </ul>
 */
public final class MutantArts {

    /**
     * Only static methods exist, so the private constructor blocks instantiation.
     */
    private MutantArts() {
    }

    /** Warna benang laba-laba — putih pucat kebiruan. */
    private static final Vector3f WEB_SILK = new Vector3f(0.93f, 0.95f, 0.99f);

    /**
     * Menggambar seutas benang dari {@code from} ke {@code to}
     * sebagai deretan partikel debu setiap 0,5 blok.
     */
    private static void webStrand(ServerLevel level, Vec3 from, Vec3 to) {
        // Particles are spaced 0.5 blocks apart from the start; for a length of 3 the loop runs at
        // t = 0, 0.5, ... 2.5, giving 6 particles, the last one half a block short of the end
        // point.
        DustParticleOptions silk = new DustParticleOptions(WEB_SILK, 1.1f);
        Vec3 delta = to.subtract(from);
        double len = delta.length();
        // With nearly coincident points, dividing by len would give an enormous or non-finite
        // step, so nothing is drawn.
        if (len < 1.0e-3) {
            return;
        }
        Vec3 step = delta.scale(0.5 / len);
        Vec3 p = from;
        for (double t = 0; t < len; t += 0.5) {
            level.sendParticles(silk, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0.0);
            p = p.add(step);
        }
    }

    private static void speedLines(ServerLevel level, ServerPlayer player) {
        // Reversing the look vector places the trail behind the player: 12 crits at heights 0.2 to
        // 1.8 and up to 1.4 blocks back.
        Vec3 back = player.getLookAngle().normalize().scale(-1.0);
        for (int i = 0; i < 12; i++) {
            double h = 0.2 + player.getRandom().nextDouble() * 1.6;
            double spread = player.getRandom().nextDouble() * 1.4;
            Vec3 p = player.position()
                    .add(0, h, 0)
                    .add(back.scale(spread));
            level.sendParticles(ParticleTypes.CRIT, p.x, p.y, p.z,
                    1, 0.05, 0.05, 0.05, 0.25);
        }
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, player.getX(),
                player.getY() + 1.0, player.getZ(), 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.CLOUD, player.getX(),
                player.getY() + 0.2, player.getZ(), 14, 0.3, 0.1, 0.3, 0.03);
    }

    private static void groundRing(ServerLevel level, ServerPlayer player,
                                   ParticleOptions particle,
                                   double radius, int count, double dy) {
        for (int i = 0; i < count; i++) {
            // The cast to double keeps i / count from being integer division, which would put
            // every particle at angle 0; with count 0 the loop never runs.
            double a = (double) i / count * Math.PI * 2.0;
            level.sendParticles(particle,
                    player.getX() + Math.cos(a) * radius,
                    player.getY() + dy,
                    player.getZ() + Math.sin(a) * radius,
                    1, 0, 0.02, 0, 0);
        }
    }

    /** Mutant #1 — Speed Up. Shift membatalkan; kemampuan menumpuk hingga batas tinggi. */
    public static void speedUp(ServerPlayer player, ServerLevel level, PlayerDna data) {
        // Shift removes all three effects this ability grants and returns before any stacking
        // happens.
        if (player.isShiftKeyDown()) {
            player.removeEffect(MobEffects.MOVEMENT_SPEED);
            player.removeEffect(MobEffects.DIG_SPEED);
            player.removeEffect(MobEffects.JUMP);
            level.playSound(null, player.blockPosition(),
                    SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.5f, 0.8f);
            return;
        }

        int lv = data.getLevel(DnaTrait.MUTANT);
        int dur = 20 * 30;
        // Pakai efek yang sudah ada pada amplifier lebih tinggi agar tiap
        // penggunaan menumpuk alih-alih sekadar memperpanjang durasi.
        MobEffectInstance existing = player.getEffect(MobEffects.MOVEMENT_SPEED);
        // Stacking rule: with no active speed the amplifier starts at 1 + lv, otherwise it is one
        // above the current speed amplifier, whatever granted it; with lv = 2 successive uses give
        // 3, 4, 5, 6 and then stay at the cap of 6.
        int amp = existing != null ? existing.getAmplifier() + 1 : 1 + lv;
        amp = Math.min(amp, 4 + lv);

        // Ambient and visible are both false, so these effects show no swirl particles; the
        // duration is 600 ticks, or 30 seconds.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, dur, amp, false, false));
        // Haste is capped at amplifier 3 and jump boost, on the next line, at 2, whatever the
        // speed amplifier is.
        player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, dur, Math.min(amp, 3), false, false));
        player.addEffect(new MobEffectInstance(MobEffects.JUMP, dur, Math.min(amp, 2), false, false));
        // Clearing fallDistance drops any fall damage built up before the boost.
        player.fallDistance = 0;

        speedLines(level, player);
        // The pitch rises 0.1 per amplifier from 1.4 and is capped at 2.0, which amp 6 reaches.
        level.playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.6f,
                Math.min(2.0f, 1.4f + amp * 0.1f));
    }

    /** Mutant #2 — Speed Down. Memperlambat dan melemahkan makhluk non-pemain di sekitar. */
    public static void speedDown(ServerPlayer player, ServerLevel level, PlayerDna data) {
        int lv = data.getLevel(DnaTrait.MUTANT);
        // The box is inflated by radius on every side, so it is a cube, not a sphere; with lv = 2
        // the radius is 9 blocks and the effects last 80 + 40 = 120 ticks.
        double radius = 6.0 + lv * 1.5;
        int dur = 20 * 4 + lv * 20;

        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(radius),
                e1 -> e1 != player && e1.isAlive() && !(e1 instanceof Player))) {
            // Slowness uses amplifier 2 + lv, mining fatigue 1 + lv, and weakness lv / 2 with
            // integer division, so lv 1 gives 0 and lv 3 gives 1.
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                    dur, 2 + lv));
            e.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN,
                    dur, 1 + lv));
            e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS,
                    dur, lv / 2));
        }

        level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0,
                player.getZ(), 80, radius * 0.4, 1.0, radius * 0.4, 0.0);
        // Two rings, at the full radius and at 0.6 of it, mark the affected area on the ground.
        groundRing(level, player, ParticleTypes.END_ROD, radius, 56, 0.1);
        groundRing(level, player, ParticleTypes.END_ROD, radius * 0.6, 40, 0.1);
        level.sendParticles(ParticleTypes.SNOWFLAKE, player.getX(), player.getY() + 1.0,
                player.getZ(), 70, radius * 0.4, 1.0, radius * 0.4, 0.0);
        level.playSound(null, player.blockPosition(),
                SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.8f, 1.6f);
    }

    /** Mutant #3 — Web Swing. Menarik pemain ke blok yang dibidik. */
    public static void webSwing(ServerPlayer player, ServerLevel level, PlayerDna data) {
        int lv = data.getLevel(DnaTrait.MUTANT);
        double range = 12.0 + lv * 4.0;

        // The pick trace checks blocks and ignores fluids, so only a solid block hit within 12 + 4
        // lv blocks can serve as an anchor.
        HitResult hit = player.pick(range, 1f, false);
        if (hit.getType() != HitResult.Type.BLOCK) {
            player.displayClientMessage(Component.translatable(
                    "message.fantasydna.web_no_anchor"), true);
            return;
        }

        Vec3 anchor = hit.getLocation();
        // The pull is a unit vector toward the anchor scaled to 1.4 + 0.25 lv blocks per tick; for
        // lv = 2 that is 1.9.
        Vec3 pull = anchor.subtract(player.position()).normalize()
                .scale(1.4 + lv * 0.25);
        // Vertical speed is at least 0.42 and gets a 0.35 upward bias, so even a flat or downward
        // swing lifts the player.
        player.setDeltaMovement(pull.x, Math.max(0.42, pull.y + 0.35), pull.z);
        // Setting hurtMarked makes the server send the new velocity to the client; without it the
        // player's own client would not apply the pull.
        player.hurtMarked = true;
        player.fallDistance = 0;

        // The strand starts 0.4 blocks in front of the eyes so it does not begin inside the
        // player's head.
        webStrand(level, player.getEyePosition().add(player.getLookAngle().scale(0.4)), anchor);
        level.sendParticles(ParticleTypes.ITEM_SLIME, anchor.x, anchor.y, anchor.z,
                18, 0.2, 0.2, 0.2, 0.02);
        level.playSound(null, player.blockPosition(),
                SoundEvents.SLIME_JUMP, SoundSource.PLAYERS, 0.7f, 1.6f);
    }

    /**
     * Mutant #4 — Web Shot. Menembakkan benang ke titik bidik, atau ke
     * makhluk non-pemain terdekat di garis bidik: sasaran menerima
     * kerusakan dan perlambatan, dan udara di sekitarnya diisi sarang
     * laba-laba.
     *
     * <p>Bila aturan DNA griefing mati, blok Cobweb tersebut dihapus lagi
     * oleh {@link TempWebManager}.</p>
     */
    public static void webShot(ServerPlayer player, ServerLevel level, PlayerDna data) {
        int lv = data.getLevel(DnaTrait.MUTANT);
        double range = 20.0 + lv * 4.0;

        HitResult hit = player.pick(range, 1f, false);
        // If nothing is hit, this is the end of the ray at full range, so webs can appear in open
        // air.
        Vec3 point = hit.getLocation();

        // Makhluk terdekat di dalam kerucut sempit arah pandang menjadi sasaran.
        LivingEntity target = null;
        double best = Double.MAX_VALUE;
        Vec3 eye = player.getEyePosition();
        Vec3 dir = player.getLookAngle();
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(range),
                e1 -> e1 != player && e1.isAlive() && !(e1 instanceof Player))) {
            Vec3 to = e.getBoundingBox().getCenter().subtract(eye);
            // A dot product of at least 0.97 keeps only entities within about 14 degrees of the
            // look direction.
            if (dir.dot(to.normalize()) < 0.97) {
                continue;
            }
            // Squared distances are compared, which keeps the order without a square root; the
            // nearest entity in the cone wins and the webs are centred on its feet instead of the
            // aim point.
            double d = to.lengthSqr();
            if (d < best) {
                best = d;
                target = e;
                point = e.position();
            }
        }

        if (target != null) {
            // Damage is 6 + 3 lv, so 12 at lv = 2, dealt as indirect magic with the player as both
            // source and cause.
            target.hurt(player.damageSources().indirectMagic(player, player),
                    6.0f + lv * 3.0f);
            // Slowness at amplifier 6 all but stops movement for 60 + 20 lv ticks; weakness on the
            // next line uses amplifier 2.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                    20 * 3 + lv * 20, 6));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS,
                    20 * 3 + lv * 20, 2));
            // Hentikan gerak horizontal mangsa yang terjerat.
            target.setDeltaMovement(0, target.getDeltaMovement().y, 0);
            // hurtMarked pushes the zeroed horizontal motion to clients at once.
            target.hurtMarked = true;
        }

        // Isi udara di sekitar titik dengan sarang laba-laba.
        boolean grief = level.getGameRules().getBoolean(ModGameRules.DNA_GRIEFING);
        BlockPos centre = BlockPos.containing(point);
        // The web block spans -r to r on x and z but only 0 to r upward; with lv = 2, r = 2 gives
        // 5 by 3 by 5, or 75 positions.
        int r = 1 + lv / 2;
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = 0; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos p = centre.offset(dx, dy, dz);
                    // Only air is replaced, so existing blocks are never overwritten; flag 3
                    // updates neighbours and sends the change to clients.
                    if (level.getBlockState(p).isAir()) {
                        level.setBlock(p, Blocks.COBWEB.defaultBlockState(), 3);
                        if (!grief) {
                            // Each placed web gets its own removal timer of
                            // DEFAULT_LIFETIME_TICKS; with griefing on, the webs stay.
                            TempWebManager.scheduleRemoval(level, p, TempWebManager.DEFAULT_LIFETIME_TICKS);
                        }
                    }
                }
            }
        }

        webStrand(level, player.getEyePosition().add(player.getLookAngle().scale(0.4)), point);
        level.sendParticles(ParticleTypes.ITEM_SLIME, point.x, point.y + 0.5, point.z,
                50, 0.6, 0.6, 0.6, 0.02);
        level.sendParticles(new DustParticleOptions(WEB_SILK, 1.3f), point.x, point.y + 0.5, point.z,
                40, 0.7, 0.7, 0.7, 0.0);
        level.playSound(null, BlockPos.containing(point),
                SoundEvents.SLIME_BLOCK_PLACE, SoundSource.PLAYERS, 0.9f, 1.3f);
    }

    // --- Mutant #5 — Grow / Shrink (ukuran) ---

    /** Melepas pembesaran atau pengerdilan apa pun dan efek yang menyertainya. */
    private static void revertSize(ServerPlayer player, ServerLevel level, PlayerDna data) {
        // Scale 1.0 with zero ticks left clears the size state.
        data.setMutantSize(1.0f, 0);
        player.removeEffect(MobEffects.HEALTH_BOOST);
        player.removeEffect(MobEffects.DAMAGE_BOOST);
        player.removeEffect(MobEffects.DAMAGE_RESISTANCE);
        player.removeEffect(MobEffects.ABSORPTION);
        // Speed and jump are removed along with the others, which also clears those effects when
        // Speed Up granted them.
        player.removeEffect(MobEffects.MOVEMENT_SPEED);
        player.removeEffect(MobEffects.JUMP);
        level.sendParticles(ParticleTypes.POOF, player.getX(), player.getY() + 0.5,
                player.getZ(), 20, 0.4, 0.5, 0.4, 0.02);
        level.playSound(null, player.blockPosition(),
                SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    /** Mutant #5a — Grow. Menumpuk hingga batas bervariabel; Shift membatalkan. */
    public static void grow(ServerPlayer player, ServerLevel level, PlayerDna data) {
        if (player.isShiftKeyDown()) {
            revertSize(player, level, data);
            return;
        }
        int lv = data.getLevel(DnaTrait.MUTANT);
        float step = 0.30f + lv * 0.08f;
        float cap = 2.0f + lv * 0.5f;
        // Growth continues only from an active enlargement; an active shrink or an expired timer
        // restarts from 1.0, so grow never builds on a shrunken scale.
        float current = (data.getMutantSizeTicks() > 0 && data.getMutantScale() > 1.0f)
                ? data.getMutantScale() : 1.0f;
        // With lv = 1 the step is 0.38 and the cap 2.5, so successive uses give 1.38, 1.76, 2.14
        // and then 2.5.
        float scale = Math.min(cap, current + step);
        // Each use resets the timer to 600 ticks.
        data.setMutantSize(scale, 20 * 30);

        // Tingkat efek naik seiring skala.
        int tier = Math.max(0, Math.round((scale - 1.0f) * 2.5f));
        player.addEffect(new MobEffectInstance(MobEffects.HEALTH_BOOST,
                20 * 30, tier, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST,
                20 * 30, tier, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE,
                20 * 30, Math.min(3, tier), false, false));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION,
                20 * 30, tier, false, false));
        // Heals 4 health points, or two hearts, on every use.
        player.heal(4.0f);

        level.sendParticles(ParticleTypes.EXPLOSION, player.getX(), player.getY() + 1.0,
                player.getZ(), 6, 0.7, 0.9, 0.7, 0.0);
        level.sendParticles(ParticleTypes.POOF, player.getX(), player.getY() + 0.5,
                player.getZ(), 40, 0.6, 0.8, 0.6, 0.05);
        // The ring radius grows with the new scale, 0.9 blocks per unit of scale.
        groundRing(level, player, ParticleTypes.EXPLOSION, scale * 0.9, 20, 0.1);
        // The roar drops in pitch as the player grows: scale 2.5 gives 0.675, with 0.4 as the
        // lowest pitch.
        level.playSound(null, player.blockPosition(),
                SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 0.8f,
                Math.max(0.4f, 0.9f - (scale - 1.0f) * 0.15f));
    }

    /** Mutant #5b — Shrink. Menumpuk hingga batas bervariabel; Shift membatalkan. */
    public static void shrink(ServerPlayer player, ServerLevel level, PlayerDna data) {
        if (player.isShiftKeyDown()) {
            revertSize(player, level, data);
            return;
        }
        int lv = data.getLevel(DnaTrait.MUTANT);
        // The floor falls 0.05 per level from 0.60 and never goes below 0.25, which it reaches at
        // lv 7 and above.
        float step = 0.12f + lv * 0.02f;
        float floor = Math.max(0.25f, 0.60f - lv * 0.05f);
        // As with grow, only an active shrink carries over; otherwise the scale restarts from 1.0.
        float current = (data.getMutantSizeTicks() > 0 && data.getMutantScale() < 1.0f)
                ? data.getMutantScale() : 1.0f;
        // With lv = 1 (step 0.14, floor 0.55) successive uses give 0.86, 0.72, 0.58 and then 0.55.
        float scale = Math.max(floor, current - step);
        data.setMutantSize(scale, 20 * 30);

        // Makin kecil, makin cepat dan makin tinggi lompatannya.
        int tier = Math.max(0, Math.round((1.0f - scale) * 4.0f));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED,
                20 * 30, Math.min(4, 1 + tier), false, false));
        player.addEffect(new MobEffectInstance(MobEffects.JUMP,
                20 * 30, Math.min(5, 2 + tier), false, false));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE,
                20 * 30, Math.min(2, tier / 2), false, false));
        player.fallDistance = 0;

        level.sendParticles(ParticleTypes.POOF, player.getX(), player.getY() + 0.4,
                player.getZ(), 26, 0.3, 0.3, 0.3, 0.02);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(),
                player.getY() + 0.6, player.getZ(), 24, 0.35, 0.5, 0.35, 0.08);
        // The pitch rises as the player shrinks: scale 0.55 gives 1.67, with 2.0 as the highest
        // pitch.
        level.playSound(null, player.blockPosition(),
                SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 0.8f,
                Math.min(2.0f, 1.4f + (1.0f - scale) * 0.6f));
    }

    /** Mutant #6 — Shapeshift ke wujud yang telah ditangkap. */
    public static boolean shapeshift(ServerPlayer player, ServerLevel level, PlayerDna data) {
        // Without a captured form the player sees a message and the method returns false; it
        // returns true only once a shapeshift has started.
        if (!data.hasCapturedForm()) {
            player.displayClientMessage(Component.translatable(
                    "message.fantasydna.shapeshift_none"), true);
            return false;
        }
        // The shapeshift lasts 600 ticks, and syncTracking runs after it starts, so the update
        // sent includes the new form.
        data.startShapeshift(20 * 30);
        ModNetwork.syncTracking(player);
        level.sendParticles(ParticleTypes.POOF, player.getX(), player.getY() + 1.0,
                player.getZ(), 40, 0.5, 0.9, 0.5, 0.05);
        level.playSound(null, player.blockPosition(),
                SoundEvents.WOOL_PLACE, SoundSource.PLAYERS, 0.9f, 0.7f);
        // The message label is the captured player's name for a player form, otherwise the
        // captured entity id.
        String label = data.isShapeshiftPlayer()
                ? data.getCapturedPlayerName() : data.getCapturedEntityId();
        player.displayClientMessage(Component.translatable(
                "message.fantasydna.shapeshift_on", label), true);
        return true;
    }
}
