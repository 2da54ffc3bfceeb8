package com.selsania.fantasydna.dna;

import com.selsania.fantasydna.bijuu.TransformationRules;
import com.selsania.fantasydna.capability.PlayerDna;

/**
 * The three Rasenshuriken variants.
 *
 * <ul>
 *   <li>0 — Rasenshuriken (always available).</li>
 *   <li>1 — Bijuu Rasenshuriken.</li>
 *   <li>2 — Six Paths Rasenshuriken.</li>
 * </ul>
 *
 * <p>Availability of the non-base variants is checked against player state (selected biju,
 * jinchuriki form and mode, Tenseigan mode, unlocked skills) via {@link TransformationRules}.
 */
public final class RasenshurikenVariant {
    private RasenshurikenVariant() {
    }

    public static String name(int variant) {
        // Any value other than 1 or 2, negatives included, gets the base name.
        return switch (variant) {
            case 1 -> "Bijuu Rasenshuriken";
            case 2 -> "Six Paths Rasenshuriken";
            default -> "Rasenshuriken";
        };
    }

    /** True when this player may throw this variant right now. */
    public static boolean available(PlayerDna data, int variant) {
        // The base variant needs no player data, so this is checked before the null check.
        if (variant == 0) {
            return true;
        }
        // With no data, only the base variant is allowed.
        if (data == null) {
            return false;
        }
        // All other values, out-of-range ones included, are decided by TransformationRules.
        return TransformationRules.rasenshuriken(
                variant,
                data.getSelectedBijuu(),
                data.getJinchurikiForm(),
                data.isJinchurikiActive(),
                data.isTenseiganModeActive(),
                data.hasUnlockedSkill("universal_bijuu_bomb"));
    }
}
