package com.selsania.fantasydna.hyuga;

import com.selsania.fantasydna.config.FantasyDnaConfig;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Tenketsu stacks. They live in the target's persistent data, one entry per Hyuga in the order
 * they first struck; the second attacker lands his stacks at a reduced rate and any later one at
 * a lower rate still. Stacks decay one at a time once the target has been left alone. A player
 * filled to the maximum is sealed: no skills and no mana regen for a while, followed by an
 * immunity to the next full seal. Mobs have no chakra, so their stacks become Juken bonus
 * damage instead.
 */
public final class HyugaTenketsu {
    /**
     * Persistent-data keys on the target: the attacker list, and the game ticks the seal and the
     * PvP full-seal immunity end at.
     */
    private static final String STACKS_TAG = "fantasydnaTenketsu";
    private static final String SEAL_UNTIL_TAG = "fantasydnaTenketsuSealUntil";
    private static final String IMMUNE_UNTIL_TAG = "fantasydnaTenketsuImmuneUntil";
    private static final String ATTACKER = "Attacker";
    private static final String STACKS = "Stacks";
    private static final String NEXT_DECAY = "NextDecay";
    /** NBT type id of a compound, for reading the attacker list. */
    private static final int COMPOUND = 10;
    /** Keeps 0.6 + 0.6 + ... from flooring one short of a whole stack. */
    private static final float EPSILON = 1.0E-4F;

    private HyugaTenketsu() {
    }

    /** Adds stacks from one attacker, scaled by that attacker's place among the target's Hyuga. */
    public static void addStacks(LivingEntity target, UUID attacker, int amount) {
        if (amount <= 0 || target.level().isClientSide || !target.isAlive()) {
            return;
        }
        CompoundTag tags = target.getPersistentData();
        ListTag entries = tags.getList(STACKS_TAG, COMPOUND);
        long now = target.level().getGameTime();
        int index = indexOf(entries, attacker);
        if (index < 0) {
            // At the cap the entry that would decay next gives way to the newcomer.
            if (entries.size() >= FantasyDnaConfig.MAX_TRACKED_TENKETSU_ATTACKERS_PER_TARGET.get()) {
                entries = without(entries, stalest(entries));
            }
            CompoundTag fresh = new CompoundTag();
            fresh.putUUID(ATTACKER, attacker);
            entries.add(fresh);
            index = entries.size() - 1;
        }
        CompoundTag entry = entries.getCompound(index);
        double rate = index == 0 ? 1.0D
                : index == 1 ? FantasyDnaConfig.TENKETSU_MULTI_ATTACKER_SECOND_RATE.get()
                : FantasyDnaConfig.TENKETSU_MULTI_ATTACKER_THIRD_RATE.get();
        int max = FantasyDnaConfig.TENKETSU_MAX_STACKS.get();
        float before = entry.getFloat(STACKS);
        // A player still immune from his last full seal cannot be filled up again.
        boolean immune = target instanceof Player && before + EPSILON < max && now < tags.getLong(IMMUNE_UNTIL_TAG);
        float after = (float) Math.min(immune ? max - 1 : max, before + amount * rate);
        entry.putFloat(STACKS, Math.max(before, after));
        if (target instanceof Player && before + EPSILON < max && after + EPSILON >= max) {
            seal(target, tags, now);
        }
        // Decay waits the full delay after every hit, and does not start before a seal has ended.
        entry.putLong(NEXT_DECAY, Math.max(now + FantasyDnaConfig.TENKETSU_DECAY_DELAY_TICKS.get(),
                tags.getLong(SEAL_UNTIL_TAG)));
        tags.put(STACKS_TAG, entries);
    }

    /** Whole stacks this attacker holds on the target. */
    public static int getStacks(LivingEntity target, UUID attacker) {
        ListTag entries = target.getPersistentData().getList(STACKS_TAG, COMPOUND);
        int index = indexOf(entries, attacker);
        return index < 0 ? 0 : (int) (entries.getCompound(index).getFloat(STACKS) + EPSILON);
    }

    /**
     * Extra Juken damage as a fraction (0.16 = 16% more) from this attacker's stacks on a mob.
     * Players have chakra, so they suffer the regen, cost and seal penalties instead.
     */
    public static float noChakraDamageBonus(LivingEntity target, UUID attacker) {
        if (target instanceof Player) {
            return 0.0F;
        }
        double bonus = getStacks(target, attacker) * FantasyDnaConfig.TENKETSU_NO_CHAKRA_DAMAGE_BONUS_PER_STACK.get();
        return (float) Math.min(bonus, FantasyDnaConfig.TENKETSU_NO_CHAKRA_DAMAGE_BONUS_CAP.get());
    }

    public static boolean isSealed(LivingEntity entity) {
        // A missing key reads as 0, so an entity never sealed is not sealed.
        return entity.level().getGameTime() < entity.getPersistentData().getLong(SEAL_UNTIL_TAG);
    }

    /** Skill mana cost, raised once the player carries enough stacks to stutter his chakra. */
    public static int applyStutterCost(LivingEntity player, int cost) {
        if (cost <= 0 || totalStacks(player) < FantasyDnaConfig.TENKETSU_STUTTER_STACKS.get()) {
            return cost;
        }
        // Example: 40 with the default 10% increase costs 44.
        return (int) Math.ceil(cost * (1.0D + FantasyDnaConfig.TENKETSU_STUTTER_COST_INCREASE.get()));
    }

    /** Mana regen after the stack penalty; a sealed player regenerates nothing. */
    public static int applyRegenPenalty(LivingEntity player, int amount) {
        if (amount <= 0) {
            return amount;
        }
        if (isSealed(player)) {
            return 0;
        }
        // Example: 6 regen under 5 stacks at 4% each keeps 80%, which is 4.8, rounded to 5.
        double kept = 1.0D - totalStacks(player) * FantasyDnaConfig.TENKETSU_REGEN_PENALTY_PER_STACK.get();
        return (int) Math.round(amount * Math.max(0.0D, kept));
    }

    /**
     * Called every 8 ticks for entities with persistent data: ends a seal or immunity that has run
     * out and lets stacks decay.
     */
    public static void tickTenketsu(LivingEntity entity, CompoundTag tags) {
        long now = entity.level().getGameTime();
        if (tags.contains(SEAL_UNTIL_TAG) && now >= tags.getLong(SEAL_UNTIL_TAG)) {
            tags.remove(SEAL_UNTIL_TAG);
        }
        if (tags.contains(IMMUNE_UNTIL_TAG) && now >= tags.getLong(IMMUNE_UNTIL_TAG)) {
            tags.remove(IMMUNE_UNTIL_TAG);
        }
        if (!tags.contains(STACKS_TAG)) {
            return;
        }
        ListTag entries = tags.getList(STACKS_TAG, COMPOUND);
        int interval = FantasyDnaConfig.TENKETSU_DECAY_INTERVAL_TICKS.get();
        ListTag kept = new ListTag();
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.getCompound(i);
            float stacks = entry.getFloat(STACKS);
            long next = entry.getLong(NEXT_DECAY);
            // One stack per interval once the delay has passed; the 8-tick call may owe several.
            while (stacks > EPSILON && now >= next) {
                stacks -= 1.0F;
                next += interval;
            }
            // Spent entries are dropped; the rest keep their order, and so their attacker rank.
            if (stacks > EPSILON) {
                entry.putFloat(STACKS, stacks);
                entry.putLong(NEXT_DECAY, next);
                kept.add(entry);
            }
        }
        // An empty list is removed so the entity's persistent data can become empty again.
        if (kept.size() == 0) {
            tags.remove(STACKS_TAG);
        } else {
            tags.put(STACKS_TAG, kept);
        }
    }

    /** Whole stacks from every attacker together, at most the maximum. */
    private static int totalStacks(LivingEntity entity) {
        ListTag entries = entity.getPersistentData().getList(STACKS_TAG, COMPOUND);
        float total = 0.0F;
        for (int i = 0; i < entries.size(); i++) {
            total += entries.getCompound(i).getFloat(STACKS);
        }
        return Math.min((int) (total + EPSILON), FantasyDnaConfig.TENKETSU_MAX_STACKS.get());
    }

    private static int indexOf(ListTag entries, UUID attacker) {
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.getCompound(i);
            if (entry.hasUUID(ATTACKER) && attacker.equals(entry.getUUID(ATTACKER))) {
                return i;
            }
        }
        return -1;
    }

    /** A copy of the list without the entry at {@code skip}. */
    private static ListTag without(ListTag entries, int skip) {
        ListTag copy = new ListTag();
        for (int i = 0; i < entries.size(); i++) {
            if (i != skip) {
                copy.add(entries.getCompound(i));
            }
        }
        return copy;
    }

    /** The entry whose next decay comes first, i.e. the one struck longest ago. */
    private static int stalest(ListTag entries) {
        int stalest = 0;
        for (int i = 1; i < entries.size(); i++) {
            if (entries.getCompound(i).getLong(NEXT_DECAY) < entries.getCompound(stalest).getLong(NEXT_DECAY)) {
                stalest = i;
            }
        }
        return stalest;
    }

    private static void seal(LivingEntity target, CompoundTag tags, long now) {
        long until = now + FantasyDnaConfig.TENKETSU_SEAL_DURATION_TICKS.get();
        tags.putLong(SEAL_UNTIL_TAG, until);
        // The immunity runs on after the seal ends.
        tags.putLong(IMMUNE_UNTIL_TAG, until + FantasyDnaConfig.TENKETSU_PVP_FULL_SEAL_IMMUNITY_TICKS.get());
        if (target.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.END_ROD, target.getX(), target.getY() + target.getBbHeight() * 0.5D,
                    target.getZ(), 30, 0.3D, 0.5D, 0.3D, 0.02D);
            level.playSound(null, target.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.9F, 1.8F);
        }
    }
}
