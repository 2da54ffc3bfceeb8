package com.selsania.fantasydna.bijuu;

/**
 * Render and hitbox size of each tailed beast.
 */
public enum BijuuSize {
    // name()       scale   ground
    SHUKAKU      (10.25F,   0.46F),
    MATATABI     (7.4F,    0.42F),
    ISOBU        (9.0F,     0.30F),
    SON_GOKU     (10.65F,    0.46F),
    KOKUO        (10.25F,   0.48F),
    SAIKEN       (8.2F,   0.32F),
    CHOMEI       (9.4F,   0.34F),
    GYUKI        (11.0F,   0.34F),
    KURAMA       (11.5F,  0.46F),
    TEN_TAILS    (14.75F, 0.46F);

    /** Multiplier applied on top of every base scale. */
    public static final float SIZE_MULTIPLIER = 1.5F;

    /** Body width of the mesh per unit of scale. */
    public static final float BODY_WIDTH_OF_MESH  = 0.4F;
    /** Body height of the mesh per unit of scale. */
    public static final float BODY_HEIGHT_OF_MESH = 0.68F;

    private final float baseScale;   // scale before the multiplier

    /**
     * Vertical lift applied to the model so the beast's feet line up with the anchor.
     */
    public final float groundLift;

    BijuuSize(float baseScale, float groundLift) {
        this.baseScale = baseScale;
        this.groundLift = groundLift;
    }

    /** Scale as played (includes the multiplier). */
    public float scale() { return baseScale * SIZE_MULTIPLIER; }

    /**
     * Example: KURAMA scales to 11.5 × 1.5 = 17.25, so its width is 17.25 × 0.4 = 6.9 and its
     * height is 17.25 × 0.68 = 11.73. groundLift is not multiplied.
     */
    public float bodyWidth()  { return scale() * BODY_WIDTH_OF_MESH; }

    public float bodyHeight() { return scale() * BODY_HEIGHT_OF_MESH; }

    /** null-safe lookup by bijuu entry (both enums are named identically). */
    public static BijuuSize of(BijuuType b) {
        if (b == null) return null;
        // Matches by name, so each constant must be spelled exactly like its BijuuType. A constant
        // with no match returns null.
        for (BijuuSize s : values()) if (s.name().equals(b.name())) return s;
        return null;
    }
}
