package com.selsania.fantasydna.dna;

import com.selsania.fantasydna.capability.DnaType;

/**
 * Immutable descriptor for a single DNA skill.
 */
public record DnaSkill(
        String id,
        DnaType dnaType,
        String displayName,
        int requiredLevel,
        int cooldownTicks,
        int energyCost,
        boolean ultimate) {
}
