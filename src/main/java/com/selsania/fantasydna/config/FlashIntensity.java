package com.selsania.fantasydna.config;

/** Flash effect strength. */
public enum FlashIntensity {
    /**
     * Ordered from no flash up to the strongest.
     */
    OFF,
    LOW,
    FULL
}
