/*
 * Lists the tailed beasts with their tail count and display name; id() is the lowercase constant
 * name, so TEN_TAILS gives "ten_tails" while its display name is "Juubi".
 */
package com.selsania.fantasydna.bijuu;

import java.util.Arrays;
import java.util.Locale;

public enum BijuuType {
    SHUKAKU(1, "Shukaku"),
    MATATABI(2, "Matatabi"),
    ISOBU(3, "Isobu"),
    SON_GOKU(4, "Son Goku"),
    KOKUO(5, "Kokuo"),
    SAIKEN(6, "Saiken"),
    CHOMEI(7, "Chomei"),
    GYUKI(8, "Gyuki"),
    KURAMA(9, "Kurama"),
    TEN_TAILS(10, "Juubi");

    private final int tails;
    private final String displayName;

    BijuuType(int tails, String displayName) {
        this.tails = tails;
        this.displayName = displayName;
    }

    public int tails() {
        return tails;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Unknown inputs fall back to SHUKAKU rather than null: byTails(0) and byId("juubi") both
     * return SHUKAKU, because the lookup matches the id, not the display name.
     */
    public static BijuuType byTails(int tails) {
        return Arrays.stream(values()).filter(value -> value.tails == tails).findFirst().orElse(SHUKAKU);
    }

    public static BijuuType byId(String id) {
        return Arrays.stream(values()).filter(value -> value.id().equals(id)).findFirst().orElse(SHUKAKU);
    }
}
