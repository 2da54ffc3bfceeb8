package com.selsania.fantasydna.compat;

import net.minecraftforge.fml.ModList;

import org.apache.logging.log4j.LogManager;

/**
 * Runtime soft-dependency detection for combat-overhaul mods (BetterCombat,
 * EpicFight). Results are resolved lazily once and cached.
 */
public final class ModCompat {
    public static final String BETTER_COMBAT = "bettercombat";
    public static final String EPIC_FIGHT = "epicfight";

    private static Boolean betterCombat;
    private static Boolean epicFight;
    private static boolean logged;

    private ModCompat() {
    }

    /**
     * resolve() always assigns both fields, so the unboxing here never sees null.
     */
    public static boolean betterCombatLoaded() {
        resolve();
        return betterCombat;
    }

    public static boolean epicFightLoaded() {
        resolve();
        return epicFight;
    }

    /** True when any combat overhaul is present. */
    public static boolean combatOverhaulPresent() {
        return betterCombatLoaded() || epicFightLoaded();
    }

    private static void resolve() {
        // A non-null betterCombat marks resolution as done, because both fields are assigned
        // together.
        if (betterCombat != null) {
            return;
        }
        betterCombat = isLoaded(BETTER_COMBAT);
        epicFight = isLoaded(EPIC_FIGHT);
        logOnce();
    }

    private static void logOnce() {
        if (logged) {
            return;
        }
        // Ensures the detection result is logged only once.
        logged = true;
        LogManager.getLogger("fantasydna")
                .info("Fantasy DNA compat: BetterCombat={}, EpicFight={}", betterCombat, epicFight);
    }

    private static boolean isLoaded(String modId) {
        try {
            // A null mod list, or any throwable while querying it, counts as "not loaded".
            return ModList.get() != null && ModList.get().isLoaded(modId);
        } catch (Throwable ignored) {
            // Any failure to query the mod list is treated as absent.
            return false;
        }
    }
}
