/*
 * Defines the individual DNA traits and converts between a set of them and the combined legacy
 * DnaType value. fromLegacy expands a combined value into its component traits. toLegacy collapses
 * a set back to a single value, so a set that the legacy enum cannot express keeps only one trait.
 */
package com.selsania.fantasydna.capability;

import java.util.EnumSet;
import java.util.Set;

/**
 * Individual DNA traits. A player can carry up to MAX_TRAITS at once.
 */
public enum DnaTrait {
    TANRI,
    UCHIHA,
    HYUGA,
    CHINOIKE,
    MUTANT,
    WITCHER,
    PALADIN,
    WIZARD;

    /**
     * This is the limit on how many traits a player carries at once, but nothing in this enum
     * checks it.
     */
    public static final int MAX_TRAITS = 3;

    /**
     * Converts a legacy DnaType to a set of DnaTraits.
     */
    public static Set<DnaTrait> fromLegacy(DnaType type) {
        EnumSet<DnaTrait> set = EnumSet.noneOf(DnaTrait.class);
        // A null type yields an empty set, the same result as NONE.
        if (type == null) return set;
        switch (type) {
            case NONE -> {}
            case TANRI -> set.add(TANRI);
            case UCHIHA -> set.add(UCHIHA);
            case HYUGA -> set.add(HYUGA);
            case TANRI_UCHIHA -> { set.add(TANRI); set.add(UCHIHA); }
            case TANRI_HYUGA -> { set.add(TANRI); set.add(HYUGA); }
            case UCHIHA_HYUGA -> { set.add(UCHIHA); set.add(HYUGA); }
            case ALL -> { set.add(TANRI); set.add(UCHIHA); set.add(HYUGA); }
            case CHINOIKE -> set.add(CHINOIKE);
            case MUTANT -> set.add(MUTANT);
            case WITCHER -> set.add(WITCHER);
            case PALADIN -> set.add(PALADIN);
            case WIZARD -> set.add(WIZARD);
        }
        return set;
    }

    /**
     * Converts a set of DnaTraits back to the legacy DnaType.
     */
    public static DnaType toLegacy(Set<DnaTrait> traits) {
        boolean t = traits.contains(TANRI);
        boolean u = traits.contains(UCHIHA);
        boolean h = traits.contains(HYUGA);
        boolean c = traits.contains(CHINOIKE);
        boolean m = traits.contains(MUTANT);
        boolean w = traits.contains(WITCHER);
        boolean pl = traits.contains(PALADIN);
        boolean wz = traits.contains(WIZARD);
        // When only Tanri, Uchiha and Hyuga are present, the exact combination is returned, for
        // example {TANRI, HYUGA} gives TANRI_HYUGA.
        if (!c && !m && !w && !pl && !wz) {
            if (t && u && h) return DnaType.ALL;
            if (t && u) return DnaType.TANRI_UCHIHA;
            if (t && h) return DnaType.TANRI_HYUGA;
            if (u && h) return DnaType.UCHIHA_HYUGA;
            if (t) return DnaType.TANRI;
            if (u) return DnaType.UCHIHA;
            if (h) return DnaType.HYUGA;
        }
        // Any other mix keeps one trait in priority order Uchiha, Hyuga, Chinoike, Tanri, Mutant,
        // Witcher, Paladin, Wizard, so {TANRI, CHINOIKE} gives CHINOIKE and {UCHIHA, MUTANT} gives
        // UCHIHA.
        if (u) return DnaType.UCHIHA;
        if (h) return DnaType.HYUGA;
        if (c) return DnaType.CHINOIKE;
        if (t) return DnaType.TANRI;
        if (m) return DnaType.MUTANT;
        if (w) return DnaType.WITCHER;
        if (pl) return DnaType.PALADIN;
        if (wz) return DnaType.WIZARD;
        // Reached only for an empty set.
        return DnaType.NONE;
    }
}
