package com.selsania.fantasydna.dna;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.entity.JutsuVfxEntity;
import com.selsania.fantasydna.entity.WhiteZetsuEntity;
import com.selsania.fantasydna.network.ModNetwork;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

/**
 * 無限月読 (Mugen Tsukuyomi) — a toggled field around a Rinne Sharingan user.
 *
 * While it is on, every living mob within {@link #RADIUS} is marked with the
 * user's UUID and drawn into the dream: it takes on whatever the user is
 * fighting, follows the user while idle, and after {@link #HUSK_AFTER_TICKS}
 * of dreaming is turned into a White Zetsu via {@link WhiteZetsuEntity#convert}.
 *
 * The field drains {@link #UPKEEP_PER_SECOND} mana each second; running out of
 * mana, losing the eye, or toggling it off releases every marked mob. A mob that
 * strays beyond {@link #RELEASE_RADIUS} or loses its master is released as well.
 */
public final class MugenTsukuyomi {
    /** NBT: UUID of the player whose dream holds this mob. */
    private static final String DREAMER_TAG = "fantasydnaMugenMaster";

    /** Recruit radius around the user. */
    public static final double RADIUS = 26.0;
    /** Dreaming duration (20 t = 1 s) before a mob turns into a White Zetsu. */
    private static final int HUSK_AFTER_TICKS = 600;
    /** Delay between a mob starting to turn and its conversion into a White Zetsu. */
    private static final int HUSK_ANIM_TICKS = 10;
    /** NBT: tick at which Mugen started dreaming the mob (the husking clock). */
    private static final String DREAM_SINCE_TAG = "fantasydnaMugenSince";
    /** NBT set once a mob starts turning, so it is queued for conversion only once. */
    private static final String HUSKING_TAG = "fantasydnaMugenHusking";
    /** Mana drained per in-game second while active. */
    private static final int UPKEEP_PER_SECOND = 4;
    /** Beyond this distance from the user (or in another dimension) a dream mob
     *  is let go. */
    private static final double RELEASE_RADIUS = 52.0;

    private MugenTsukuyomi() {}

    /** Play the activation/deactivation show and release the horde on toggle-off. */
    public static void onToggle(ServerPlayer player, ServerLevel level, boolean turningOn) {
        if (turningOn) {
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0f, 0.6f);
            level.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 1.0, player.getZ(), 80, 13.0, 0.6, 13.0, 0.02);
            player.displayClientMessage(Component.translatable("message.fantasydna.mugen_tsukuyomi_on"), true);
            // The dome visual around the user.
            JutsuVfxEntity.spawn(level, JutsuVfxEntity.Kind.MUGEN_DOME, player.position(), (float) RADIUS, 36000, player);
        } else {
            releaseAll(player, level);
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.0f, 0.7f);
            player.displayClientMessage(Component.translatable("message.fantasydna.mugen_tsukuyomi_off"), true);
        }
    }

    /** Per-tick upkeep while active: mana drain, field recruit, embers. */
    public static void tick(ServerPlayer player, PlayerDna data) {
        if (!data.isMugenTsukuyomiActive()) return;
        ServerLevel level = player.serverLevel();

        // Checked before the upkeep, so losing the eye ends the field without charging mana.
        if (!data.hasEye(SharinganStage.RINNE_SHARINGAN)) {
            // The eye is gone — the field ends on its own.
            data.setMugenTsukuyomiActive(false);
            releaseAll(player, level);
            // Sent after the flag flips, so the client sees the field end.
            ModNetwork.sync(player);
            return;
        }

        // Once a second: pay the upkeep, or the field collapses.
        if (player.tickCount % 20 == 0 && !data.consumeMana(UPKEEP_PER_SECOND)) {
            data.setMugenTsukuyomiActive(false);
            releaseAll(player, level);
            player.displayClientMessage(Component.translatable("message.fantasydna.mugen_tsukuyomi_off"), true);
            ModNetwork.sync(player);
            return;
        }
        // Recruiting runs every 10 ticks (twice a second); embers run every 4 ticks.
        if (player.tickCount % 10 == 0) recruit(player, level);
        if (player.tickCount % 4 == 0) spawnFieldEmbers(player, level);
    }

    /** Mark every living mob in the field that is not yet dreaming as a dream of this master. */
    private static void recruit(ServerPlayer player, ServerLevel level) {
        // The box is a cube, so its corners reach about 46 blocks from the user. That is still
        // inside RELEASE_RADIUS (52), so a freshly recruited mob is not released on its next tick.
        AABB field = player.getBoundingBox().inflate(RADIUS);
        // Only mobs already dreaming for this player are skipped. A mob marked by another player
        // is taken over and its clock restarts.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, field, m -> m.isAlive() && !isDreamerOf(m, player))) {
            mob.getPersistentData().putUUID(DREAMER_TAG, player.getUUID());
            mob.getPersistentData().putLong(DREAM_SINCE_TAG, level.getGameTime());
        }
    }

    /**
     * Per-mob dream control + the husking clock for a living mob carrying the
     * dreamer marker.
     */
    public static void tickDreamer(LivingEntity entity, CompoundTag data) {
        if (!(entity instanceof Mob mob) || !(entity.level() instanceof ServerLevel level)) return;
        if (!data.hasUUID(DREAMER_TAG)) return;

        ServerPlayer master = level.getServer().getPlayerList().getPlayer(entity.getPersistentData().getUUID(DREAMER_TAG));
        // The master is found by UUID across the whole server. A logged-off master (null) or one
        // in another dimension releases the mob.
        boolean release = master == null || !master.isAlive() || master.level() != level
                || mob.distanceToSqr(master) > RELEASE_RADIUS * RELEASE_RADIUS;
        if (release) {
            // The mob leaves the dream — it is a normal mob again.
            release(mob);
            return;
        }

        // Adopt whatever the user is fighting; otherwise whatever last hurt the
        // user. Fellow dreamers of the same master are never prey.
        LivingEntity prey = master.getLastHurtMob();
        // Fall back to whatever last hurt the user when the user's own last target is dead,
        // missing, this mob, or a fellow dreamer.
        if (prey == null || !prey.isAlive() || prey == mob || isDreamerOf(prey, master)) prey = master.getLastHurtByMob();
        if (prey != null && prey.isAlive() && prey != master && prey != mob && !isDreamerOf(prey, master)) {
            mob.setTarget(prey);
        } else if (mob.getTarget() == master || isDreamerOf(mob.getTarget(), master)) {
            mob.setTarget(null);
        }
        // Forget retaliation against the master.
        if (mob.getLastHurtByMob() == master) mob.setLastHurtByMob(null);

        // Runs after target selection, so the mob walks to the master only when it has no prey.
        heel(mob, master);
        tickHusk(mob, master, level);
    }

    /**
     * Walk toward the master while there is no target, so the army gathers
     * around them.
     */
    private static void heel(Mob mob, ServerPlayer master) {
        if (mob.getTarget() != null) return;
        double dist = mob.distanceToSqr(master);
        // 25.0 is 5 blocks squared. The mob walks only when it is between 5 and 52 blocks away, so
        // it stops close to the master instead of crowding onto them.
        if (dist > 25.0 && dist < RELEASE_RADIUS * RELEASE_RADIUS) {
            mob.getNavigation().moveTo(master, 1.0);
        }
    }

    /**
     * After HUSK_AFTER_TICKS of dreaming, the mob starts turning: it freezes in
     * place, plays a brief spore/slime-squish effect and is queued for
     * conversion into a White Zetsu HUSK_ANIM_TICKS later.
     */
    private static void tickHusk(Mob mob, ServerPlayer master, ServerLevel level) {
        // A mob that is already a Zetsu keeps dreaming but is never queued again.
        if (mob instanceof WhiteZetsuEntity) return; // already a Zetsu
        CompoundTag data = mob.getPersistentData();
        // Already turning: tickHuskings finishes it.
        if (data.getBoolean(HUSKING_TAG)) return;

        long since = data.getLong(DREAM_SINCE_TAG);
        // CompoundTag.getLong gives 0 when the tag is absent, as for a mob claimed in
        // shieldsMasterFrom. That mob only has its clock started on this tick and begins counting
        // from the next.
        if (since <= 0L) {
            data.putLong(DREAM_SINCE_TAG, level.getGameTime());
            return;
        }
        // 600 ticks is 30 seconds of dreaming.
        if (level.getGameTime() - since < HUSK_AFTER_TICKS) return;

        // Set before queuing, so later ticks stop at the HUSKING_TAG check and the mob is queued
        // only once.
        data.putBoolean(HUSKING_TAG, true);
        // Freeze the body in place (horizontal velocity zeroed kills any leftover slide).
        mob.setDeltaMovement(0.0, mob.getDeltaMovement().y, 0.0);
        mob.getNavigation().stop();
        level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, mob.getX(), mob.getY() + mob.getBbHeight() * 0.5,
                mob.getZ(), 30, 0.35, 0.5, 0.35, 0.02);
        level.playSound(null, mob.blockPosition(), SoundEvents.SLIME_SQUISH, SoundSource.HOSTILE, 0.8f, 1.4f);
        husking.add(new Husking(mob, master.getUUID(), level.getGameTime() + HUSK_ANIM_TICKS));
    }

    /** A dreamer mid-turn, converted into a White Zetsu once {@code dueAt} is reached. */
    private record Husking(Mob mob, UUID master, long dueAt) {}

    /**
     * One static, in-memory queue shared by every level and player. Each tickHuskings call handles
     * only its own level's entries.
     */
    private static final List<Husking> husking = new ArrayList<>();

    /**
     * Convert the queued dreamers of this level whose delay has elapsed; drop
     * entries whose mob died meanwhile.
     */
    public static void tickHuskings(ServerLevel level) {
        if (husking.isEmpty()) return;
        long now = level.getGameTime();
        Iterator<Husking> it = husking.iterator();
        while (it.hasNext()) {
            Husking pending = it.next();
            // Entries from other levels are kept for that level's own call, not dropped.
            if (pending.mob().level() != level) continue;
            // A dead mob is dropped whether or not its delay has run out.
            if (!pending.mob().isAlive()) {
                it.remove(); // died while turning
                continue;
            }
            if (now < pending.dueAt()) continue;
            // Removed before converting, so the entry is gone even if the conversion replaces the
            // mob.
            it.remove();
            WhiteZetsuEntity.convert(level, pending.mob(), pending.master());
        }
    }

    /** True if {@code entity} is currently a dream of {@code master}. */
    public static boolean isDreamerOf(Entity entity, ServerPlayer master) {
        return entity != null
                && entity.getPersistentData().hasUUID(DREAMER_TAG)
                && entity.getPersistentData().getUUID(DREAMER_TAG).equals(master.getUUID());
    }

    /**
     * True if the attacker must not hurt the master: it is one of the master's
     * dreamers, or it is a mob within release range while the master's field is
     * active — such a mob is claimed by the dream on the spot and drops its target.
     */
    public static boolean shieldsMasterFrom(ServerPlayer master, Entity attacker) {
        if (isDreamerOf(attacker, master)) return true;
        if (attacker instanceof Mob mob) {
            boolean dreaming = Dna.get(master).map(PlayerDna::isMugenTsukuyomiActive).orElse(false);
            // Compares squared distances: 52 * 52 = 2704.
            if (dreaming && mob.distanceToSqr(master) <= RELEASE_RADIUS * RELEASE_RADIUS) {
                // Only the marker is written here. The husking clock starts later in tickHusk.
                mob.getPersistentData().putUUID(DREAMER_TAG, master.getUUID());
                mob.setTarget(null);
                return true;
            }
            return false;
        }
        return false;
    }

    /** Drop the dreaming target from one mob and forget the marker. */
    private static void release(Mob mob) {
        mob.getPersistentData().remove(DREAMER_TAG);
        mob.getPersistentData().remove(DREAM_SINCE_TAG);
        mob.getPersistentData().remove(HUSKING_TAG);
        mob.setTarget(null);
    }

    /** Release every dream mob near the user (used on toggle-off / mana-out / eye loss). */
    private static void releaseAll(ServerPlayer player, ServerLevel level) {
        // Eight blocks wider than RELEASE_RADIUS to catch dreamers near the edge. Any beyond that
        // box release themselves in tickDreamer.
        AABB field = player.getBoundingBox().inflate(RELEASE_RADIUS + 8.0);
        for (Mob mob : level.getEntitiesOfClass(Mob.class, field, m -> isDreamerOf(m, player))) {
            release(mob);
        }
    }

    /**
     * Diagnostic lines: activation and eye state, mana and upkeep, field
     * settings, and what the field holds right now — mob count, marked dreamers,
     * pending conversions and the husking clocks of up to six dreamers.
     */
    public static List<String> diagnose(ServerPlayer player, PlayerDna data) {
        List<String> out = new ArrayList<>();
        ServerLevel level = player.serverLevel();
        boolean on = data.isMugenTsukuyomiActive();
        boolean rinne = data.hasEye(SharinganStage.RINNE_SHARINGAN);
        out.add("active=" + on + "  eye(RinneSharingan)=" + rinne);
        out.add("mana=" + data.getMana() + "/" + data.getMaxMana() + "  upkeep=" + UPKEEP_PER_SECOND + "/s");
        out.add("radius=" + (int) RADIUS + "  release=" + (int) RELEASE_RADIUS + "  huskAfter=" + HUSK_AFTER_TICKS / 20 + "s");
        AABB field = player.getBoundingBox().inflate(RADIUS);
        List<Mob> all = level.getEntitiesOfClass(Mob.class, field, Mob::isAlive);
        long marked = all.stream().filter(m -> isDreamerOf(m, player)).count();
        out.add("mobs in field=" + all.size() + "  marked dreamers=" + marked + "  pending husks=" + husking.size());
        int shown = 0;
        for (Mob mob : all) {
            // Because of short-circuiting, shown counts only marked dreamers, so at most six are
            // listed.
            if (!isDreamerOf(mob, player) || shown++ >= 6) continue;
            CompoundTag tag = mob.getPersistentData();
            long since = tag.getLong(DREAM_SINCE_TAG);
            // Integer seconds, clamped at zero. For example, 130 ticks dreamed leaves (600 - 130)
            // / 20 = 23 s.
            String clock = since <= 0L ? "clock not started" : Math.max(0L, (HUSK_AFTER_TICKS - (level.getGameTime() - since)) / 20L) + "s left";
            out.add("  - " + mob.getType().toShortString() + ": " + clock + (tag.getBoolean(HUSKING_TAG) ? " (turning)" : ""));
        }
        return out;
    }

    /** Faint flames across the field around the user's feet. */
    private static void spawnFieldEmbers(ServerPlayer player, ServerLevel level) {
        // Small flames with soul fire slightly above, spread over half the radius.
        double feetY = player.getY() + 0.1;
        double spread = RADIUS * 0.5;
        level.sendParticles(ParticleTypes.SMALL_FLAME, player.getX(), feetY, player.getZ(), 10, spread, 0.35, spread, 0.0);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, player.getX(), feetY + 0.2, player.getZ(), 4, spread, 0.35, spread, 0.0);
    }
}
