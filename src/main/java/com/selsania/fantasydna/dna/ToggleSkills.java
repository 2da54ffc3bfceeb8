/*
 * Holds a fixed set of skill ids and reports whether a given id is one of them, treating null as
 * not a toggle.
 */
package com.selsania.fantasydna.dna;

import java.util.Set;

/**
 * Ids of the skills that are toggled ON/OFF instead of being cast once.
 */
public final class ToggleSkills {

    private static final Set<String> IDS = Set.of(
            "universal_jinchuriki",
            "universal_sennin_mode",
            "eye_mugen_tsukuyomi",
            "hyuga_gentle_fist",
            "hyuga_tenseigan_chakra_mode",
            "tanri_divine_strength",
            "weapon_spartan_rage",
            "paladin_shield_stance",
            "witcher_senses",
            "mutant_shapeshift",
            "uchiha_kamui_sl"
    );

    private ToggleSkills() {}

    public static boolean isToggle(String skillId) {
        // The null check matters because contains on a Set.of set throws NullPointerException for
        // null.
        return skillId != null && IDS.contains(skillId);
    }

    public static Set<String> all() {
        // Returns the Set.of instance itself, which is unmodifiable, so callers cannot add or
        // remove ids.
        return IDS;
    }
}
