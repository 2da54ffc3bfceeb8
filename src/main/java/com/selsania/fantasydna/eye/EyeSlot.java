package com.selsania.fantasydna.eye;

/**
 * One of the two eye slots.
 */
public enum EyeSlot {
    /**
     * Declaration order fixes ordinal(), so LEFT is 0 and RIGHT is 1.
     */
    LEFT,
    RIGHT;
}
