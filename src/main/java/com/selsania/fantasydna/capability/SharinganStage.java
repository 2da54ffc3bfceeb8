/*
 * Named eye stages, from NONE through the Sharingan tiers to other eye kinds, declared here as
 * constants only.
 */
package com.selsania.fantasydna.capability;

public enum SharinganStage {
    NONE,
    NORMAL,
    TOMOE_1,
    TOMOE_2,
    TOMOE_3,
    MANGEKYO,
    EMS,
    BYAKUGAN,
    RINNEGAN,
    SIX_TOMOE_RINNEGAN,
    JOGAN,
    TENSEIGAN,
    RINNE_SHARINGAN,
    KOKUGAN,
    KETSURGIYAN_BASIC,
    KETSURGIYAN,
    KETSURGIYAN_ETERNAL,
    KETSURGIYAN_RINNE,
    WITCHER_CAT_EYE,
    SAURON_EYE
}
