package com.selsania.fantasydna.registry;

import net.minecraft.world.level.GameRules;

/** The mod's game rules. */
public final class ModGameRules {
    /**
     * dnaGriefing: whether jutsu, weapons and bosses may break and place blocks. On by default, like
     * mobGriefing; when off, those effects leave the terrain untouched or revert their blocks.
     */
    public static GameRules.Key<GameRules.BooleanValue> DNA_GRIEFING;

    private ModGameRules() {}

    /** Registers the rules once; later calls keep the first registration. */
    public static void init() {
        if (DNA_GRIEFING == null) {
            DNA_GRIEFING = GameRules.register("dnaGriefing", GameRules.Category.MOBS, GameRules.BooleanValue.create(true));
        }
    }
}
