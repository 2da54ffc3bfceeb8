/*
 * Maps dojutsu stages and eye settings to texture locations. One set is the flat GUI eye images;
 * the other is the eye frame and iris textures layered on a player's head. All locations are built
 * once as static fields through Ids.mod and returned by reference, never rebuilt. The only
 * exceptions are animal sage frames, which are cached on first request. The three dojutsu
 * overloads chain together: the four-argument form calls the three-argument form, which falls back
 * to the two-argument switch. That chain relies on IRIS_NORMAL being the single shared instance
 * that marks "no dojutsu".
 */
package com.selsania.fantasydna.client;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.core.Ids;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * The dojutsu textures: the flat GUI eye images and the eye frame / iris
 * textures layered on a player's head.
 */
public final class EyeTextures {
    /**
     * Static holder only; there are no instances.
     */
    private EyeTextures() {}

    /**
     * GUI eye images, resolved under textures/gui/eye. For example, texture("ems") passes
     * "textures/gui/eye/ems.png" to Ids.mod.
     */
    private static final ResourceLocation SHARINGAN_1 = texture("sharingan_1");
    private static final ResourceLocation SHARINGAN_2 = texture("sharingan_2");
    private static final ResourceLocation SHARINGAN_3 = texture("sharingan_3");
    private static final ResourceLocation MANGEKYO = texture("mangekyo");

    private static final ResourceLocation EMS = texture("ems");

    private static final ResourceLocation BYAKUGAN = texture("byakugan");

    private static final ResourceLocation RINNEGAN = texture("rinnegan");
    private static final ResourceLocation SIX_TOMOE_RINNEGAN = texture("six_tomoe_rinnegan");
    private static final ResourceLocation JOGAN = texture("jogan");
    private static final ResourceLocation RINNE_SHARINGAN = texture("rinne_sharingan");
    private static final ResourceLocation TENSEIGAN = texture("tenseigan");
    private static final ResourceLocation KOKUGAN = texture("kokugan");
    private static final ResourceLocation KETSURGIYAN_BASIC = texture("ketsurgiyan_basic");
    private static final ResourceLocation KETSURGIYAN = texture("ketsurgiyan");
    private static final ResourceLocation KETSURGIYAN_ETERNAL = texture("ketsurgiyan_eternal");
    private static final ResourceLocation KETSURGIYAN_RINNE = texture("ketsurgiyan_rinne");
    private static final ResourceLocation WITCHER_CAT = texture("witcher_cat");
    private static final ResourceLocation SAURON = texture("sauron");

    /**
     * Any stage not listed in the switch returns null, so callers must handle null. A null stage
     * throws when the switch runs.
     */
    public static ResourceLocation forStage(SharinganStage stage) {
        return switch (stage) {
            case TOMOE_1 -> SHARINGAN_1;
            case TOMOE_2 -> SHARINGAN_2;
            case TOMOE_3 -> SHARINGAN_3;
            case MANGEKYO -> MANGEKYO;
            case EMS -> EMS;
            case BYAKUGAN -> BYAKUGAN;
            case RINNEGAN -> RINNEGAN;
            case SIX_TOMOE_RINNEGAN -> SIX_TOMOE_RINNEGAN;
            case JOGAN -> JOGAN;
            case TENSEIGAN -> TENSEIGAN;
            case RINNE_SHARINGAN -> RINNE_SHARINGAN;
            case KOKUGAN -> KOKUGAN;
            case KETSURGIYAN_BASIC -> KETSURGIYAN_BASIC;
            case KETSURGIYAN -> KETSURGIYAN;
            case KETSURGIYAN_ETERNAL -> KETSURGIYAN_ETERNAL;
            case KETSURGIYAN_RINNE -> KETSURGIYAN_RINNE;
            case WITCHER_CAT_EYE -> WITCHER_CAT;
            case SAURON_EYE -> SAURON;
            default -> null;
        };
    }

    /**
     * Shared path builder for the GUI images. Only the name in the middle of the path differs per
     * eye.
     */
    private static ResourceLocation texture(String name) {
        return Ids.mod("textures/gui/eye/" + name + ".png");
    }

    // ── Eye textures projected onto the holder's head (entity/eye) ───────────
    private static final ResourceLocation ENTITY_SHARINGAN_1 = entityTexture("sharingan_1");
    /**
     * Head textures exist for only eight stages. Every other stage falls back to ENTITY_DEFAULT in
     * forEntityStage.
     */
    private static final ResourceLocation ENTITY_SHARINGAN_2 = entityTexture("sharingan_2");
    private static final ResourceLocation ENTITY_SHARINGAN_3 = entityTexture("sharingan_3");
    private static final ResourceLocation ENTITY_MANGEKYO = entityTexture("mangekyo");
    private static final ResourceLocation ENTITY_EMS = entityTexture("ems");
    private static final ResourceLocation ENTITY_BYAKUGAN = entityTexture("byakugan");
    private static final ResourceLocation ENTITY_RINNEGAN = entityTexture("rinnegan");
    private static final ResourceLocation ENTITY_SIX_TOMOE_RINNEGAN = entityTexture("six_tomoe_rinnegan");
    /**
     * Shared by the forEntityStage fallback and defaultEye, so both return the same instance.
     */
    private static final ResourceLocation ENTITY_DEFAULT = entityTexture("default_eye");

    /** The eye texture worn on a player's head for a given dojutsu stage. */
    public static ResourceLocation forEntityStage(SharinganStage stage) {
        // Unlike forStage, this switch never returns null for a non-null stage: unlisted stages
        // get the default eye.
        return switch (stage) {
            case TOMOE_1 -> ENTITY_SHARINGAN_1;
            case TOMOE_2 -> ENTITY_SHARINGAN_2;
            case TOMOE_3 -> ENTITY_SHARINGAN_3;
            case MANGEKYO -> ENTITY_MANGEKYO;
            case EMS -> ENTITY_EMS;
            case BYAKUGAN -> ENTITY_BYAKUGAN;
            case RINNEGAN -> ENTITY_RINNEGAN;
            case SIX_TOMOE_RINNEGAN -> ENTITY_SIX_TOMOE_RINNEGAN;
            default -> ENTITY_DEFAULT;
        };
    }

    /** The place-holder eye for players with no dojutsu. */
    public static ResourceLocation defaultEye() {
        return ENTITY_DEFAULT;
    }

    /**
     * Frame textures, chosen by frame id below.
     */
    private static final ResourceLocation FRAME_NORMAL = entityTexture("frame_normal");
    private static final ResourceLocation FRAME_SAGE = entityTexture("frame_sage");

    /** The eyeball frame for a frame id: "sage" or the normal frame. */
    public static ResourceLocation frame(String frameId) {
        // The constant is on the left side of equals, so a null frameId gives the normal frame
        // instead of throwing.
        return "sage".equals(frameId) ? FRAME_SAGE : FRAME_NORMAL;
    }

    // One frame texture per animal (frame_sage_<animal>), cached on first use;
    // the generic sage frame is the fallback when no animal is given.
    private static final Map<String, ResourceLocation> SAGE_FRAMES = new HashMap<>();

    /**
     * A null or blank id returns the generic sage frame without touching the cache. Any other id
     * builds its location once and reuses it afterwards. For example, "fox" maps to
     * frame_sage_fox.png. Ids are used exactly as given, so differently cased ids become separate
     * entries.
     */
    public static ResourceLocation sageFrame(String animalId) {
        if (animalId == null || animalId.isBlank()) return FRAME_SAGE;
        return SAGE_FRAMES.computeIfAbsent(animalId, id -> entityTexture("frame_sage_" + id));
    }

    /**
     * This is the "no dojutsu" sentinel. Both the two-argument switch default and the
     * four-argument overload compare against this exact instance.
     */
    private static final ResourceLocation IRIS_NORMAL = entityTexture("iris_normal");

    // The plain eye for each default eye type, built from PlayerDna.DEFAULT_EYE_IDS
    // so the two stay in lock-step.
    private static final ResourceLocation IRIS_BYAKUGAN = entityTexture("iris_byakugan");
    /**
     * Filled from PlayerDna.DEFAULT_EYE_IDS when the class initialises. Index i holds the texture
     * for default eye type i.
     */
    private static final ResourceLocation[] PLAIN_IRISES = buildPlainIrises();

    /**
     * Each id is used as the full texture name, with no "iris_" prefix added. The array length
     * therefore follows whatever DEFAULT_EYE_IDS holds.
     */
    private static ResourceLocation[] buildPlainIrises() {
        String[] ids = PlayerDna.DEFAULT_EYE_IDS;
        ResourceLocation[] out = new ResourceLocation[ids.length];
        for (int i = 0; i < ids.length; i++) {
            out[i] = entityTexture(ids[i]);
        }
        return out;
    }

    /**
     * The plain eye for the holder's default eye type; type 0 or an out-of-range
     * type gives the normal iris.
     */
    public static ResourceLocation plainIris(int defaultEyeType) {
        // The test starts at 1, so type 0 and negatives give IRIS_NORMAL even though slot 0 is
        // built. With four ids, type 3 returns PLAIN_IRISES[3], while type 4 returns IRIS_NORMAL.
        if (defaultEyeType > 0 && defaultEyeType < PLAIN_IRISES.length) {
            return PLAIN_IRISES[defaultEyeType];
        }
        return IRIS_NORMAL;
    }

    /**
     * The dojutsu iris, with the holder's default eye as the fallback when they
     * have no dojutsu.
     */
    public static ResourceLocation dojutsu(SharinganStage stage, boolean red, int mangekyoType, int defaultEyeType) {
        // The three-argument call first applies the mangekyo variant choice.
        ResourceLocation iris = dojutsu(stage, red, mangekyoType);
        // Reference comparison works because IRIS_NORMAL is one static instance, returned only by
        // the switch default. Byakugan returns IRIS_BYAKUGAN instead, so it never swaps to the
        // holder's default eye.
        return iris == IRIS_NORMAL ? plainIris(defaultEyeType) : iris;
    }

    // Iris textures layered on a player's head, keyed by dojutsu progression.
    private static final ResourceLocation IRIS_SHARINGAN_1 = entityTexture("iris_sharingan_1");
    /**
     * Tomoe stages one and two carry numbered names.
     */
    private static final ResourceLocation IRIS_SHARINGAN_2 = entityTexture("iris_sharingan_2");
    /**
     * Stage three uses the unnumbered "iris_sharingan" texture.
     */
    private static final ResourceLocation IRIS_SHARINGAN_3 = entityTexture("iris_sharingan");
    private static final ResourceLocation IRIS_MANGEKYO = entityTexture("iris_mangekyo_sharingan");
    private static final ResourceLocation IRIS_ETERNAL_MANGEKYO = entityTexture("iris_eternal_mangekyo_sharingan");

    private static final ResourceLocation IRIS_JOGAN = entityTexture("iris_jogan");
    private static final ResourceLocation IRIS_TENSEIGAN = entityTexture("iris_tenseigan");
    private static final ResourceLocation IRIS_RINNEGAN = entityTexture("iris_rinnegan");
    private static final ResourceLocation IRIS_RINNE_TOMOE = entityTexture("iris_rinne_tomoe");
    private static final ResourceLocation IRIS_RINNE_SHARINGAN = entityTexture("iris_rinne_sharingan");
    // Red variants of the same eyes.
    private static final ResourceLocation IRIS_RINNEGAN_RED = entityTexture("iris_rinnegan_red");
    /**
     * Each red field pairs with a non-red field of the same eye. The red flag picks between them
     * in the two-argument switch.
     */
    private static final ResourceLocation IRIS_RINNE_TOMOE_RED = entityTexture("iris_rinne_tomoe_red");
    private static final ResourceLocation IRIS_RINNE_SHARINGAN_RED = entityTexture("iris_rinne_sharingan_red");
    /**
     * From here on, the irises have no red variant.
     */
    private static final ResourceLocation IRIS_KOKUGAN = entityTexture("iris_kokugan");
    private static final ResourceLocation IRIS_KETSURGIYAN_BASIC = entityTexture("iris_ketsurgiyan_basic");
    private static final ResourceLocation IRIS_KETSURGIYAN = entityTexture("iris_ketsurgiyan");
    private static final ResourceLocation IRIS_KETSURGIYAN_ETERNAL = entityTexture("iris_ketsurgiyan_eternal");
    private static final ResourceLocation IRIS_KETSURGIYAN_RINNE = entityTexture("iris_ketsurgiyan_rinne");
    private static final ResourceLocation IRIS_WITCHER_CAT = entityTexture("iris_witcher_cat");
    private static final ResourceLocation IRIS_SAURON = entityTexture("iris_sauron");

    /** The iris worn on a player's head for a given dojutsu stage. */
    public static ResourceLocation dojutsu(SharinganStage stage, boolean red) {
        // Only RINNEGAN, SIX_TOMOE_RINNEGAN and RINNE_SHARINGAN read the red flag. This must stay
        // in step with hasRedVariant.
        return switch (stage) {
            case TOMOE_1 -> IRIS_SHARINGAN_1;
            case TOMOE_2 -> IRIS_SHARINGAN_2;
            case TOMOE_3 -> IRIS_SHARINGAN_3;
            case MANGEKYO -> IRIS_MANGEKYO;
            case EMS -> IRIS_ETERNAL_MANGEKYO;
            case BYAKUGAN -> IRIS_BYAKUGAN;
            case RINNEGAN -> red ? IRIS_RINNEGAN_RED : IRIS_RINNEGAN;
            case SIX_TOMOE_RINNEGAN -> red ? IRIS_RINNE_TOMOE_RED : IRIS_RINNE_TOMOE;
            case JOGAN -> IRIS_JOGAN;
            case TENSEIGAN -> IRIS_TENSEIGAN;
            case RINNE_SHARINGAN -> red ? IRIS_RINNE_SHARINGAN_RED : IRIS_RINNE_SHARINGAN;
            case KOKUGAN -> IRIS_KOKUGAN;
            case KETSURGIYAN_BASIC -> IRIS_KETSURGIYAN_BASIC;
            case KETSURGIYAN -> IRIS_KETSURGIYAN;
            case KETSURGIYAN_ETERNAL -> IRIS_KETSURGIYAN_ETERNAL;
            case KETSURGIYAN_RINNE -> IRIS_KETSURGIYAN_RINNE;
            case WITCHER_CAT_EYE -> IRIS_WITCHER_CAT;
            case SAURON_EYE -> IRIS_SAURON;
            default -> IRIS_NORMAL;
        };
    }

    // Mangekyo variants, one per mangekyo type 1-4.
    private static final ResourceLocation[] IRIS_MS = {
            entityTexture("iris_ms_1"), entityTexture("iris_ms_2"),
            entityTexture("iris_ms_3"), entityTexture("iris_ms_4")
    };
    /**
     * Indexed by mangekyoType minus one, the same way as IRIS_MS. Both arrays need four entries to
     * cover types 1 to 4.
     */
    private static final ResourceLocation[] IRIS_EMS = {
            entityTexture("iris_ems_1"), entityTexture("iris_ems_2"),
            entityTexture("iris_ems_3"), entityTexture("iris_ems_4")
    };

    /**
     * The dojutsu iris, picking the Mangekyo variant matching the owner's
     * {@code mangekyoType} (clamped to 1-5). Type 5, and every stage other than
     * Mangekyo and Eternal Mangekyo, uses the base texture.
     */
    public static ResourceLocation dojutsu(SharinganStage stage, boolean red, int mangekyoType) {
        // Clamping keeps the index in range. Type 0 or a negative becomes 1 and uses IRIS_MS[0],
        // and 7 becomes 5. Type 3 with EMS returns IRIS_EMS[2].
        int type = Math.max(1, Math.min(5, mangekyoType));
        // Type 5 gives the base Mangekyo or Eternal Mangekyo texture rather than an array entry.
        if (type == 5) {
            if (stage == SharinganStage.MANGEKYO) return IRIS_MANGEKYO;
            if (stage == SharinganStage.EMS) return IRIS_ETERNAL_MANGEKYO;
            // Stages other than the two Mangekyo stages ignore the type entirely and still honour
            // the red flag.
            return dojutsu(stage, red);
        }
        // Safe as an index because the clamp above has already restricted type to 1 through 4 at
        // this point.
        int i = type - 1;
        if (stage == SharinganStage.MANGEKYO) return IRIS_MS[i];
        if (stage == SharinganStage.EMS) return IRIS_EMS[i];
        return dojutsu(stage, red);
    }

    /** If this stage has a red variant. */
    public static boolean hasRedVariant(SharinganStage stage) {
        // These three stages match the ones whose switch branch checks the red flag.
        return stage == SharinganStage.RINNEGAN
                || stage == SharinganStage.SIX_TOMOE_RINNEGAN
                || stage == SharinganStage.RINNE_SHARINGAN;
    }

    /** The plain pupil iris, for players with no dojutsu. */
    public static ResourceLocation normalIris() {
        // The same instance that the dojutsu overloads return as "no dojutsu".
        return IRIS_NORMAL;
    }

    /**
     * Counterpart of texture() for head-layer textures under textures/entity/eye.
     */
    private static ResourceLocation entityTexture(String name) {
        return Ids.mod("textures/entity/eye/" + name + ".png");
    }
}
