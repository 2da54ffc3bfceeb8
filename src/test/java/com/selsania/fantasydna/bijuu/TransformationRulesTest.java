/*
 * Checks the plain rule methods of TransformationRules and JinchurikiForm with fixed arguments,
 * without booting the game.
 */
package com.selsania.fantasydna.bijuu;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TransformationRulesTest {

    @Test
    void flightNeedsTenseiganOrATransformedSevenToTen() {
        // The third flag alone allows flight at 1. Otherwise the first number must be 7 to 10 with
        // the second flag set, so 6, 11, and 9 with the flag unset all fail.
        assertTrue(TransformationRules.canFly(1, false, true));
        assertTrue(TransformationRules.canFly(7, true, false));
        assertTrue(TransformationRules.canFly(10, true, false));
        assertFalse(TransformationRules.canFly(6, true, false));
        assertFalse(TransformationRules.canFly(11, true, false));
        assertFalse(TransformationRules.canFly(9, false, false));
    }

    @Test
    void rasenshurikenVariantsFollowFormAndBeast() {
        assertTrue(TransformationRules.rasenshuriken(0, 0, JinchurikiForm.CLOAK, false, false, false));
        assertTrue(TransformationRules.rasenshuriken(1, 3, JinchurikiForm.CLOAK, true, false, true));
        // This is the same call as the line above, but it fails once the fifth argument is true
        // and the sixth false.
        assertFalse(TransformationRules.rasenshuriken(1, 3, JinchurikiForm.CLOAK, true, true, false));
        assertTrue(TransformationRules.rasenshuriken(2, 0, JinchurikiForm.CLOAK, false, true, false));
        assertTrue(TransformationRules.rasenshuriken(2, 9, JinchurikiForm.CHAKRA, true, false, false));
        // With 2 first and the chakra form, 9 passes and 8 fails as the second argument; with 3
        // first, the call fails even with every flag set.
        assertFalse(TransformationRules.rasenshuriken(2, 8, JinchurikiForm.CHAKRA, true, false, false));
        assertFalse(TransformationRules.rasenshuriken(3, 9, JinchurikiForm.CHAKRA, true, true, true));
    }

    @Test
    void chakraFormNeedsNineOrTenAndLevelThree() {
        assertTrue(JinchurikiForm.CHAKRA.available(9, 3));
        // CHAKRA refuses 8 even with 5 in the second argument, and BIJUU and CLOAK are refused for
        // these values.
        assertFalse(JinchurikiForm.CHAKRA.available(8, 5));
        assertFalse(JinchurikiForm.BIJUU.available(9, 3));
        assertFalse(JinchurikiForm.CLOAK.available(0, 5));
    }
}
