/*
 * Names the three jinchuriki forms, their labels and their unlock levels: cloak 1, chakra 3, bijuu
 * 4.
 */
package com.selsania.fantasydna.bijuu;

public enum JinchurikiForm {
    CLOAK,
    BIJUU,
    CHAKRA;

    public String label() {
        return switch (this) {
            case CLOAK -> "Jinchuriki";
            case BIJUU -> "Bijuu";
            case CHAKRA -> "Chakra";
        };
    }

    public int requiredLevel() {
        return this == BIJUU ? 4 : this == CHAKRA ? 3 : 1;
    }

    /**
     * Beast 0 means no beast; CHAKRA additionally needs beast 9 or 10.
     */
    public boolean available(int beast, int level) {
        return beast > 0 && level >= requiredLevel() && (this != CHAKRA || beast == 9 || beast == 10);
    }
}
