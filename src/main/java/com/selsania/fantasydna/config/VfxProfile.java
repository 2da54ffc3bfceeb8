package com.selsania.fantasydna.config;

/** Visual effects quality profile. */
public enum VfxProfile {
    /**
     * Ordered from lowest to highest visual quality.
     */
    LOW,
    MEDIUM,
    ULTRA
}
