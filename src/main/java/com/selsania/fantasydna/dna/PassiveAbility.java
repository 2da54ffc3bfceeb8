package com.selsania.fantasydna.dna;

/**
 * Continuous body powers (no input). Passive ids carry the {@code passive_} prefix so they can be
 * told apart from other skill ids.
 */
public enum PassiveAbility {
    DASH("passive_dash", "Dash"),
    DOUBLE_JUMP("passive_double_jump", "Double Jump"),
    CLIMB("passive_climb", "Wall Climb"),
    WATER_WALK("passive_water_walk", "Water Walking");

    private final String id;
    private final String displayName;

    PassiveAbility(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Checks only the prefix. A prefixed id can still be unknown to byId. Null gives false.
     */
    public static boolean isPassiveId(String skillId) {
        return skillId != null && skillId.startsWith("passive_");
    }

    /**
     * Returns null for null or unknown ids, so callers must check.
     */
    public static PassiveAbility byId(String id) {
        for (PassiveAbility p : values()) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }
}
