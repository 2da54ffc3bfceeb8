package com.selsania.fantasydna.config;

/** Screen corner a HUD element is anchored to, or hidden. */
public enum HudCorner {
    TOP_LEFT("hud.fantasydna.corner.top_left"),
    TOP_RIGHT("hud.fantasydna.corner.top_right"),
    BOTTOM_LEFT("hud.fantasydna.corner.bottom_left"),
    BOTTOM_RIGHT("hud.fantasydna.corner.bottom_right"),
    HIDDEN("hud.fantasydna.corner.hidden");

    private final String key;

    HudCorner(String key) {
        this.key = key;
    }

    public String translationKey() {
        return key;
    }

    /**
     * Every value except HIDDEN is one of the four corners.
     */
    public boolean visible() {
        return this != HIDDEN;
    }

    public boolean left() {
        return this == TOP_LEFT || this == BOTTOM_LEFT;
    }

    public boolean top() {
        return this == TOP_LEFT || this == TOP_RIGHT;
    }

    /** The next corner in the cycle, skipping {@code taken} (HIDDEN is never skipped). */
    public HudCorner next(HudCorner taken) {
        // TOP_LEFT.next(TOP_RIGHT) gives BOTTOM_LEFT. HIDDEN.next(TOP_LEFT) wraps past the taken
        // corner to TOP_RIGHT.
        HudCorner[] all = values();
        HudCorner candidate = this;
        for (int i = 0; i < all.length; i++) {
            candidate = all[(candidate.ordinal() + 1) % all.length];
            // HIDDEN is accepted even when it is the taken value, so several elements can be
            // hidden at once.
            if (candidate == HIDDEN || candidate != taken) {
                return candidate;
            }
        }
        return HIDDEN;
    }
}
