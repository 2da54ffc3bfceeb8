package com.selsania.fantasydna.eye;

import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.registry.ModSounds;

import java.util.List;

import net.minecraft.sounds.SoundEvent;

/**
 * Fixed global ladder of eye stages. "Stronger = later in this list", always.
 */
public final class DojutsuRank {
    private DojutsuRank() {}

    /**
     * Position in this list is the rank, so inserting a stage shifts the rank of every stage after
     * it. The list is immutable.
     */
    private static final List<SharinganStage> ORDER = List.of(
        SharinganStage.KETSURGIYAN_BASIC, SharinganStage.TOMOE_1, SharinganStage.KETSURGIYAN,
        SharinganStage.TOMOE_2, SharinganStage.BYAKUGAN, SharinganStage.TOMOE_3,
        SharinganStage.MANGEKYO, SharinganStage.JOGAN, SharinganStage.KETSURGIYAN_ETERNAL,
        SharinganStage.EMS, SharinganStage.KETSURGIYAN_RINNE, SharinganStage.TENSEIGAN,
        SharinganStage.RINNEGAN, SharinganStage.SIX_TOMOE_RINNEGAN, SharinganStage.KOKUGAN,
        SharinganStage.RINNE_SHARINGAN);

    public static int rank(SharinganStage stage) {
        // Stages missing from ORDER also get -1 from indexOf, so they rank the same as null, below
        // every listed stage.
        return stage == null ? -1 : ORDER.indexOf(stage);
    }

    /** true if {@code a} is strictly stronger than {@code b}; never equal, never lower. */
    public static boolean stronger(SharinganStage a, SharinganStage b) {
        // Because null and unlisted stages both rank -1, any listed stage beats them, but they
        // never beat each other.
        return rank(a) > rank(b);
    }

    public static List<SharinganStage> order() {
        // Returns the immutable list itself, so callers cannot reorder the ladder through it.
        return ORDER;
    }

    /** Picks the awaken sound for a stage; null or unlisted stages use the generic eye sound. */
    public static SoundEvent awakenSound(SharinganStage stage) {
        if (stage == null) return ModSounds.EYE_AWAKEN.get();
        return switch (stage) {
            case KETSURGIYAN_BASIC, KETSURGIYAN, KETSURGIYAN_ETERNAL, KETSURGIYAN_RINNE ->
                ModSounds.KETSURGIYAN_AWAKEN.get();
            case BYAKUGAN -> ModSounds.BYAKUGAN_AWAKEN.get();
            case TOMOE_1, TOMOE_2, TOMOE_3, MANGEKYO, EMS -> ModSounds.SHARINGAN_AWAKEN.get();
            case JOGAN -> ModSounds.JOGAN_AWAKEN.get();
            case TENSEIGAN -> ModSounds.TENSEIGAN_AWAKEN.get();
            case KOKUGAN -> ModSounds.KOKUGAN_AWAKEN.get();
            case RINNEGAN, SIX_TOMOE_RINNEGAN -> ModSounds.RINNEGAN_AWAKEN.get();
            case RINNE_SHARINGAN -> ModSounds.RINNE_SHARINGAN_AWAKEN.get();
            // Catches any stage not named above, such as one added to the enum later.
            default -> ModSounds.EYE_AWAKEN.get();
        };
    }
}
