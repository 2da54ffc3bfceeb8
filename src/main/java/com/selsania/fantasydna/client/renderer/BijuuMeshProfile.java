package com.selsania.fantasydna.client.renderer;

import com.selsania.fantasydna.bijuu.BijuuType;

/** Per-beast baked-mesh tuning: how big it renders and where it floats relative to its feet. */
public enum BijuuMeshProfile {
    SHUKAKU(10.25f, 0.46f, 0f),
    MATATABI(7.4f, 0.42f, 0f),
    ISOBU(9.0f, 0.30f, 0f),
    SON_GOKU(10.65f, 0.46f, 0f),
    KOKUO(10.25f, 0.48f, 0f),
    SAIKEN(8.2f, 0.32f, 0f),
    CHOMEI(9.4f, 0.34f, 0f),
    GYUKI(11.0f, 0.34f, 0f),
    KURAMA(11.5f, 0.46f, 0f),
    TEN_TAILS(14.75f, 0.46f, 0f);

    public final float meshScale;
    public final float groundLift;
    public final float yawOffset;

    BijuuMeshProfile(float meshScale, float groundLift, float yawOffset) {
        // Shared in-game size boost applied to every beast's mesh scale.
        this.meshScale = meshScale * 1.5f;
        this.groundLift = groundLift;
        this.yawOffset = yawOffset;
    }

    /**
     * Matching is by constant name, so names must equal BijuuType's. A null result sends the
     * renderer to the Gecko fallback.
     */
    public static BijuuMeshProfile of(BijuuType type) {
        for (BijuuMeshProfile profile : values()) {
            if (profile.name().equals(type.name())) return profile;
        }
        return null;
    }
}
