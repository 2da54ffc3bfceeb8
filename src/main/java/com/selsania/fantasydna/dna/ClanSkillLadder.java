package com.selsania.fantasydna.dna;

import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.DnaType;
import com.selsania.fantasydna.capability.PlayerDna;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The levelling ladder for clan traits: which clan arts each {@link DnaTrait}
 * grants for free as its level rises.
 * <p>
 * The ladder is derived from the {@link DnaSkillRegistry}: a clan's arts for its
 * DNA up to {@link #AUTO_GRANT_MAX_TIER} required level, in required-level order,
 * capped at {@link #MAX_FREE_ARTS}. All other arts of the clan are scroll-only.
 */
public final class ClanSkillLadder {
    /** Arts with a required level at or below this are granted free on level-up. */
    public static final int AUTO_GRANT_MAX_TIER = 2;

    /** Maximum number of free arts per clan. */
    public static final int MAX_FREE_ARTS = 3;

    /**
     * Filled lazily by ladder() and never cleared; this holds because the registry is only filled
     * in its static initializer.
     */
    private static final Map<DnaTrait, List<String>> LADDERS =
            new EnumMap<>(DnaTrait.class);

    private ClanSkillLadder() {
    }

    /**
     * The ladder for {@code trait}: up to {@link #MAX_FREE_ARTS} eligible arts in
     * learning order. Memoised per trait.
     */
    public static List<String> ladder(DnaTrait trait) {
        if (trait == null) return List.of();
        return LADDERS.computeIfAbsent(trait, t -> {
            DnaType want = skillDna(t);
            List<DnaSkill> pool = new ArrayList<>();
            for (DnaSkill skill : DnaSkillRegistry.all()) {
                // Exact DNA equality: hybrid and NONE-typed skills never land on a clan ladder.
                if (skill.dnaType() != want) continue;
                if (skill.requiredLevel() > AUTO_GRANT_MAX_TIER) continue;
                pool.add(skill);
            }
            // Registration order is arbitrary; sort by required level before slicing.
            pool.sort(Comparator.comparingInt(DnaSkill::requiredLevel));
            // List.sort is stable, so equal levels keep registration order. For example, Paladin
            // yields smite, shield_stance, healing_hand and drops consecrate.
            List<String> ids = new ArrayList<>();
            for (DnaSkill skill : pool) {
                if (ids.size() >= MAX_FREE_ARTS) break;
                ids.add(skill.id());
            }
            return Collections.unmodifiableList(ids);
        });
    }

    /** All arts applicable to {@code trait}'s clan that it does NOT learn free. */
    public static List<String> scrollOnly(DnaTrait trait) {
        if (trait == null) return List.of();
        List<String> free = ladder(trait);
        DnaType want = skillDna(trait);
        List<String> ids = new ArrayList<>();
        for (DnaSkill s : DnaSkillRegistry.all()) {
            // No level filter here: every same-DNA art off the ladder counts, including level 1 or
            // 2 arts cut by the cap.
            if (s.dnaType() == want && !free.contains(s.id())) ids.add(s.id());
        }
        return Collections.unmodifiableList(ids);
    }

    /** Scroll-only ids across every clan trait. */
    public static List<String> allScrollOnly() {
        List<String> ids = new ArrayList<>();
        for (DnaTrait t : DnaTrait.values()) ids.addAll(scrollOnly(t));
        return Collections.unmodifiableList(ids);
    }

    /**
     * How many leading ladder entries a player at {@code rank} has earned:
     * {@code rank} clamped to {@code [0, ladder.size()]}.
     */
    public static int grantCount(DnaTrait trait, int rank) {
        // For a 3-entry ladder, rank 5 gives 3 and rank -1 gives 0.
        return Math.max(0, Math.min(ladder(trait).size(), rank));
    }

    /**
     * The next ladder art still owed after {@code rank}, or {@code null} when the
     * ladder is exhausted.
     */
    public static String nextGrant(DnaTrait trait, int rank) {
        List<String> l = ladder(trait);
        int idx = grantCount(trait, rank);
        // idx equals the size once every entry is earned.
        return idx >= l.size() ? null : l.get(idx);
    }

    /**
     * Unlock every ladder grant the player's current level of {@code trait} earns,
     * skipping ones already unlocked. Returns the ids actually added. Never grants
     * scroll-only arts.
     */
    public static List<String> grantUpTo(PlayerDna data, DnaTrait trait) {
        if (data == null || !data.hasTrait(trait)) return List.of();
        List<String> ladder = ladder(trait);
        List<String> granted = new ArrayList<>();
        // The trait's current level acts as the rank: level 2 earns the first two entries.
        for (int i = 0, n = grantCount(trait, data.getLevel(trait)); i < n; i++) {
            String id = ladder.get(i);
            // Already-unlocked entries are skipped, so the result lists only new unlocks.
            if (!data.hasUnlockedSkill(id)) {
                data.unlockSkill(id);
                granted.add(id);
            }
        }
        return granted;
    }

    /** Lock every ladder entry beyond what {@code rank} earns. */
    public static void revokeAboveRank(PlayerDna data, DnaTrait trait, int rank) {
        if (data == null) return;
        List<String> ladder = ladder(trait);
        // Entries below the rank's count are left as they are, and scroll-only arts are never
        // touched.
        for (int i = grantCount(trait, rank); i < ladder.size(); i++) {
            data.lockSkill(ladder.get(i));
        }
    }

    /** The {@link DnaType} carrying {@code trait}'s clan arts. */
    public static DnaType skillDna(DnaTrait trait) {
        // No default: a switch expression over an enum must cover every constant, so a new
        // DnaTrait without a case fails to compile. A null trait throws here; ladder() guards
        // against it.
        return switch (trait) {
            case TANRI -> DnaType.TANRI;
            case UCHIHA -> DnaType.UCHIHA;
            case HYUGA -> DnaType.HYUGA;
            case CHINOIKE -> DnaType.CHINOIKE;
            case MUTANT -> DnaType.MUTANT;
            case WITCHER -> DnaType.WITCHER;
            case PALADIN -> DnaType.PALADIN;
            case WIZARD -> DnaType.WIZARD;
        };
    }
}
