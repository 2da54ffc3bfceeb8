/*
 * Lists the three clan variants, each with a lowercase id used in save data and in the synced
 * entity field, a chat display name, and the SharinganStage dropped as its eye. scrollSkills maps
 * a variant to its DnaTrait and turns ClanSkillLadder's scroll-only skill ids into an array, and
 * byId turns a stored id back into a constant.
 */
package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.dna.ClanSkillLadder;

import java.util.Arrays;

/**
 * Ninja clan member variants. Each drops its clan's eye when an Eye Syringe
 * has marked it before death.
 */
public enum ClanVariant {
    UCHIHA("uchiha", "Uchiha Clan Member", SharinganStage.TOMOE_1),
    HYUGA("hyuga", "Hyuga Clan Member", SharinganStage.BYAKUGAN),
    CHINOIKE("chinoike", "Chinoike Clan Member", SharinganStage.KETSURGIYAN_BASIC);

    private final String id;
    private final String displayName;
    private final SharinganStage eyeDrop;

    ClanVariant(String id, String displayName, SharinganStage eyeDrop) {
        this.id = id;
        this.displayName = displayName;
        this.eyeDrop = eyeDrop;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public SharinganStage eyeDrop() {
        return eyeDrop;
    }

    public String[] scrollSkills() {
        // The switch has no default branch, so adding a constant without a matching case fails to
        // compile.
        DnaTrait trait = switch (this) {
            case UCHIHA -> DnaTrait.UCHIHA;
            case HYUGA -> DnaTrait.HYUGA;
            case CHINOIKE -> DnaTrait.CHINOIKE;
        };
        // Skills of the clan's ladder that are only obtainable as scrolls.
        return ClanSkillLadder.scrollOnly(trait)
                .toArray(new String[0]);
    }

    /**
     * Comparison is exact and case-sensitive; a null or unknown id falls back to UCHIHA instead of
     * throwing.
     */
    public static ClanVariant byId(String id) {
        return Arrays.stream(values())
                .filter(v -> v.id.equals(id))
                .findFirst()
                .orElse(UCHIHA);
    }
}
