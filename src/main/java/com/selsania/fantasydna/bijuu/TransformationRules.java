/*
 * Static permission checks for flight and for rasenshuriken variants, based on beast number, form
 * and flags.
 */
package com.selsania.fantasydna.bijuu;

public final class TransformationRules {
    private TransformationRules() {
    }

    public static boolean canFly(int beast, boolean transformed, boolean tenseigan) {
        return tenseigan || (transformed && beast >= 7 && beast <= 10);
    }

    public static boolean rasenshuriken(int variant, int beast, JinchurikiForm form,
                                        boolean transformed, boolean tenseigan, boolean bombUnlocked) {
        // Variant 0 is always allowed; 1 needs the bomb unlock plus transformed cloak form; 2
        // needs tenseigan, or transformed chakra form on beast 9 or 10; any other variant is
        // refused.
        return switch (variant) {
            case 0 -> true;
            case 1 -> bombUnlocked && transformed && form == JinchurikiForm.CLOAK;
            case 2 -> tenseigan || (transformed && form == JinchurikiForm.CHAKRA && (beast == 9 || beast == 10));
            default -> false;
        };
    }
}
