/*
 * Older single-value DNA form; DnaTrait.fromLegacy and toLegacy convert it to and from trait sets.
 */
package com.selsania.fantasydna.capability;

/** Legacy combined-DNA enum. */
public enum DnaType {
    NONE,
    TANRI,
    UCHIHA,
    HYUGA,
    TANRI_UCHIHA,
    TANRI_HYUGA,
    UCHIHA_HYUGA,
    ALL,
    CHINOIKE,
    MUTANT,
    WITCHER,
    PALADIN,
    WIZARD
}
