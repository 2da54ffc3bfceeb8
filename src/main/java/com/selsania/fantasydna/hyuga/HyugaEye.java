/*
 * Ranks the Hyuga eyes by tier and maps each tier to its config-driven stats, with of picking the
 * eye a player holds. NONE is tier 0 and returns zero or false for every stat, so callers can read
 * stats without first checking whether an eye is open.
 */
package com.selsania.fantasydna.hyuga;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.config.FantasyDnaConfig;

/**
 * The Hyuga eye tiers and their per-tier stats.
 */
public enum HyugaEye {
    NONE(0),
    BYAKUGAN(1),
    JOGAN(2),
    TENSEIGAN(3);

    /**
     * Rank from 0 to 3; isOpen treats any value above 0 as an open eye.
     */
    private final int tier;

    HyugaEye(int tier) {
        this.tier = tier;
    }

    public int tier() {
        return tier;
    }

    public boolean isOpen() {
        return tier > 0;
    }

    /** The player's highest Hyuga eye. */
    public static HyugaEye of(PlayerDna data) {
        // Checked from the highest tier down, so a player holding several of these stages gets the
        // highest one.
        if (data.hasEyeExactly(SharinganStage.TENSEIGAN)) {
            return TENSEIGAN;
        }
        if (data.hasEyeExactly(SharinganStage.JOGAN)) {
            return JOGAN;
        }
        if (data.hasEyeExactly(SharinganStage.BYAKUGAN)) {
            return BYAKUGAN;
        }
        return NONE;
    }

    /** Passive mana burn while the eye is open. */
    public double upkeepPerSecond() {
        return switch (this) {
            case BYAKUGAN -> FantasyDnaConfig.BYAKUGAN_UPKEEP_PER_SECOND.get();
            case JOGAN -> FantasyDnaConfig.JOGAN_UPKEEP_PER_SECOND.get();
            case TENSEIGAN -> FantasyDnaConfig.TENSEIGAN_UPKEEP_PER_SECOND.get();
            // Covers NONE, which burns no mana.
            default -> 0.0;
        };
    }

    /** PvE vision range. */
    public double pveVisionRange() {
        return switch (this) {
            case BYAKUGAN -> FantasyDnaConfig.BYAKUGAN_PVE_VISION_RANGE.get();
            case JOGAN -> FantasyDnaConfig.JOGAN_PVE_VISION_RANGE.get();
            case TENSEIGAN -> FantasyDnaConfig.TENSEIGAN_PVE_VISION_RANGE.get();
            default -> 0.0;
        };
    }

    /**
     * Base dodge chance read from config for each tier; 0 for NONE.
     */
    public double dodgeBaseChance() {
        return switch (this) {
            case BYAKUGAN -> FantasyDnaConfig.BYAKUGAN_DODGE_BASE_CHANCE.get();
            case JOGAN -> FantasyDnaConfig.JOGAN_DODGE_BASE_CHANCE.get();
            case TENSEIGAN -> FantasyDnaConfig.TENSEIGAN_DODGE_BASE_CHANCE.get();
            default -> 0.0;
        };
    }

    /** Higher eyes set up the seals faster — extra stacks per strike. */
    public int bonusTenketsuStacks() {
        return switch (this) {
            // Byakugan and NONE add no extra stacks.
            case JOGAN -> 1;
            case TENSEIGAN -> 2;
            default -> 0;
        };
    }

    /** Only the Tenseigan always sees the critical point. */
    public boolean alwaysSeesCriticalPoint() {
        // Every other tier needs the attacker's approach region to match the target's shifting
        // critical region.
        return this == TENSEIGAN;
    }
}
