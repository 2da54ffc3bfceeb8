/*
 * Lists the summon kinds, each with a string id, a mana cost and a duration in ticks. Display
 * names come from the translation key "summon.fantasydna.<id>", and byId maps a stored id back to
 * a constant.
 */
package com.selsania.fantasydna.item;

import net.minecraft.network.chat.Component;

public enum SummoningContractType {
    /**
     * Durations are written as 20 ticks per second times seconds, so TOAD lasts 90 s, which is
     * 1800 ticks.
     */
    TOAD("toad", 35, 20 * 90),
    SNAKE("snake", 45, 20 * 75),
    SLUG("slug", 50, 20 * 90),
    HAWK("hawk", 40, 20 * 75),
    WOOD_GOLEM("wood_golem", 55, 20 * 100);

    private final String id;
    private final int manaCost;
    private final int durationTicks;

    SummoningContractType(String id, int manaCost, int durationTicks) {
        this.id = id;
        this.manaCost = manaCost;
        this.durationTicks = durationTicks;
    }

    public String id() {
        return id;
    }

    public int manaCost() {
        return manaCost;
    }

    public int durationTicks() {
        return durationTicks;
    }

    public Component displayName() {
        return Component.translatable("summon.fantasydna." + id);
    }

    /**
     * An unknown id falls back to TOAD rather than null; a null id also gives TOAD, since
     * equals(null) is false for every constant.
     */
    public static SummoningContractType byId(String id) {
        for (SummoningContractType type : values()) {
            if (type.id.equals(id)) return type;
        }
        return TOAD;
    }
}
