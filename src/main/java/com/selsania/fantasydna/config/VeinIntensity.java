package com.selsania.fantasydna.config;

/** Vein effect strength. */
public enum VeinIntensity {
    /**
     * Ordered weakest to strongest; this enum has no off value.
     */
    LOW,
    NORMAL,
    STRONG
}
