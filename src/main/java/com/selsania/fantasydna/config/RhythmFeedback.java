package com.selsania.fantasydna.config;

/** How rhythm feedback is delivered. */
public enum RhythmFeedback {
    /**
     * BOTH delivers the visual and audio forms together.
     */
    VISUAL,
    AUDIO,
    BOTH
}
