/*
 * Holds every DNA skill in one id-keyed map that the static initializer fills once, so lookups see
 * the complete table as soon as the class is loaded. Each register method adds its entries through
 * add, and the call order in the initializer fixes the iteration order that all, forDna and
 * forPlayer expose. matchesDna decides whether a player's DNA type covers a skill's type,
 * including the combined types, and wieldable adds a second route through the eye the player
 * wears. ClanSkillLadder reads all to build each clan's free ladder by required level and treats
 * the remaining clan arts as scroll-only.
 */
package com.selsania.fantasydna.dna;

import com.selsania.fantasydna.capability.DnaType;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.network.UseSkillPacket;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Static registry of every DNA skill. Order is insertion order. */
public final class DnaSkillRegistry {
    /**
     * Keyed by skill id; the LinkedHashMap keeps registration order, which ClanSkillLadder relies
     * on to break ties between arts of equal required level after its stable sort.
     */
    private static final Map<String, DnaSkill> SKILLS = new LinkedHashMap<>();

    private DnaSkillRegistry() {
    }

    static {
        // Universal skills come first, so all() lists them before any clan art, and Wizard is
        // registered before Paladin; reordering these calls changes iteration order and can change
        // which equal-level arts land on a clan ladder.
        registerUniversal();
        registerTanri();
        registerUchiha();
        registerHyuga();
        registerChinoike();
        registerMutant();
        registerWitcher();
        registerWizard();
        registerPaladin();
    }

    private static void registerPaladin() {
        // Arguments follow the record: id, DnaType, display name, required level, cooldown ticks,
        // energy cost, ultimate flag. Paladin arts at required level 2 or lower are smite,
        // shield_stance, healing_hand and consecrate; sorted by level with ties kept in this
        // order, the ladder keeps the first three, so paladin_consecrate and every level 3+ art
        // are scroll-only.
        add(new DnaSkill("paladin_smite",         DnaType.PALADIN, "Smite",               1,  100,  16, false));
        add(new DnaSkill("paladin_shield_stance", DnaType.PALADIN, "Shield Stance",        1,   40,   0, false));
        add(new DnaSkill("paladin_healing_hand",  DnaType.PALADIN, "Healing Hand",         2,  280,  26, false));
        add(new DnaSkill("paladin_consecrate",    DnaType.PALADIN, "Consecrated Ground",   2,  320,  28, false));
        add(new DnaSkill("paladin_challenge",     DnaType.PALADIN, "Challenge",            3,  260,  20, false));
        add(new DnaSkill("paladin_judgement",     DnaType.PALADIN, "Hammer of Judgement",  4,  300,  34, false));
        add(new DnaSkill("paladin_avatar",        DnaType.PALADIN, "Avatar of Light",      5, 1400,  70, true));
    }

    private static void registerWizard() {
        // Wizard ladder: magic_missile and fireball at level 1, then frost_chain, the first
        // level-2 art; wizard_blink, also level 2, is the fourth eligible art and falls past
        // MAX_FREE_ARTS into the scroll-only list.
        add(new DnaSkill("wizard_magic_missile",  DnaType.WIZARD, "Magic Missile",         1,   60,  10, false));
        add(new DnaSkill("wizard_fireball",       DnaType.WIZARD, "Fireball",              1,  140,  20, false));
        add(new DnaSkill("wizard_frost_chain",    DnaType.WIZARD, "Frost Chain",           2,  220,  24, false));
        add(new DnaSkill("wizard_blink",          DnaType.WIZARD, "Blink",                 2,  160,  16, false));
        add(new DnaSkill("wizard_arcane_shield",  DnaType.WIZARD, "Arcane Shield",         3,  300,  28, false));
        add(new DnaSkill("wizard_chain_lightning", DnaType.WIZARD, "Chain Lightning",      4,  260,  30, false));
        add(new DnaSkill("wizard_meteor_storm",   DnaType.WIZARD, "Meteor Storm",          5, 1200,  70, true));
    }

    /**
     * Returns null for an unregistered id, since Map.get does.
     */
    public static DnaSkill byId(String id) {
        return SKILLS.get(id);
    }

    /**
     * The map's live values view in registration order, not a copy; ClanSkillLadder filters it by
     * DnaType and required level.
     */
    public static Collection<DnaSkill> all() {
        return SKILLS.values();
    }

    /** Universal skills plus those matching a given DNA type (does not filter by level). */
    public static List<DnaSkill> forDna(DnaType type) {
        // Keeps registration order and returns an unmodifiable list from Stream.toList; for
        // example forDna(TANRI_UCHIHA) yields all NONE skills plus the TANRI and UCHIHA ones,
        // while forDna(ALL) yields every skill.
        return SKILLS.values().stream()
                .filter(s -> s.dnaType() == DnaType.NONE || matchesDna(type, s.dnaType()))
                .toList();
    }

    /** Skills the player can wield. */
    public static List<DnaSkill> forPlayer(PlayerDna data) {
        // Filters by wieldable alone, in registration order; no required-level test is applied
        // here.
        return SKILLS.values().stream()
                .filter(skill -> wieldable(data, skill))
                .toList();
    }

    /**
     * Can {@code data} wield {@code skill}? True if the player's DNA covers the skill's
     * DNA or the player wears the eye the skill requires.
     */
    public static boolean wieldable(PlayerDna data, DnaSkill skill) {
        // The DNA check runs first and short-circuits, so wearsRequiredEye is consulted by skill
        // id only when the player's DNA does not cover the skill's DnaType.
        return data.canWieldSkillDna(skill.dnaType())
                || UseSkillPacket.wearsRequiredEye(data, skill.id());
    }

    private static void add(DnaSkill s) {
        // A repeated id replaces the earlier descriptor but keeps the slot of its first insertion,
        // because re-inserting an existing key does not change LinkedHashMap order.
        SKILLS.put(s.id(), s);
    }

    /**
     * NONE skills match every player and an ALL player matches every skill; each combined type
     * covers its two clans, so matchesDna(UCHIHA_HYUGA, HYUGA) is true while
     * matchesDna(TANRI_UCHIHA, HYUGA) is false, and clans outside the switch such as CHINOIKE
     * match only themselves or ALL.
     */
    public static boolean matchesDna(DnaType playerDna, DnaType skillDna) {
        if (skillDna == DnaType.NONE) return true;
        if (playerDna == DnaType.ALL) return true;
        if (playerDna == skillDna) return true;
        return switch (skillDna) {
            case TANRI -> playerDna == DnaType.TANRI_UCHIHA || playerDna == DnaType.TANRI_HYUGA;
            case UCHIHA -> playerDna == DnaType.TANRI_UCHIHA || playerDna == DnaType.UCHIHA_HYUGA;
            case HYUGA -> playerDna == DnaType.TANRI_HYUGA || playerDna == DnaType.UCHIHA_HYUGA;
            default -> false;
        };
    }

    // ---- Universal any-DNA skills ----
    private static void registerUniversal() {
        // Every universal entry uses DnaType.NONE, which ClanSkillLadder.skillDna never returns,
        // so none of these appear on any clan ladder or scroll-only list; kuchiyose is the only
        // skill registered with required level 0.
        add(new DnaSkill("universal_kuchiyose",  DnaType.NONE, "Kuchiyose no Jutsu", 0,    700,   0, false));
        add(new DnaSkill("universal_gedo_mazo",  DnaType.NONE, "Summon Gedo Mazo",   1, 1200,  70, true));
        add(new DnaSkill("universal_eight_trigrams_seal", DnaType.NONE, "Eight Trigrams Sealing", 1, 600, 45, false));
        add(new DnaSkill("universal_jinchuriki", DnaType.NONE, "Jinchuriki Transformation", 1, 40, 10, false));
        add(new DnaSkill("universal_shadow_clone", DnaType.NONE, "Shadow Clone", 2, 520, 30, false));
        add(new DnaSkill("jutsu_doton_doryuuheki", DnaType.NONE, "Doton: Doryuuheki", 2, 800, 36, false));
        add(new DnaSkill("universal_edo_tensei", DnaType.NONE, "Edo Tensei", 5, 1800, 0, true));

        add(new DnaSkill("universal_rasengan", DnaType.NONE, "Rasengan", 1, 180, 22, false));
        add(new DnaSkill("universal_chidori", DnaType.NONE, "Chidori", 2, 220, 26, false));
        add(new DnaSkill("universal_kirin", DnaType.NONE, "Kirin", 4, 700, 48, false));
        add(new DnaSkill("universal_rasenshuriken", DnaType.NONE, "Rasenshuriken", 4, 700, 48, false));
        add(new DnaSkill("universal_bijuu_bomb", DnaType.NONE, "Bijuu Bomb", 1, 900, 80, false));
        add(new DnaSkill("universal_hidden_mist", DnaType.NONE, "Kirigakure no Jutsu", 1, 600, 45, false));
        add(new DnaSkill("universal_sennin_mode", DnaType.NONE, "Sennin Mode", 1, 40, 0, false));
        add(new DnaSkill("sage_shinsu_senju", DnaType.NONE, "Sage Art: Shinsu Senju", 1, 1800, 500, true));

        // Weapon arts.
        add(new DnaSkill("weapon_frost_bind",     DnaType.NONE, "Frost Bind",       1, 260,  30, false));
        add(new DnaSkill("weapon_glacial_wave",   DnaType.NONE, "Glacial Wave",     1, 160,  18, false));
        add(new DnaSkill("weapon_permafrost",     DnaType.NONE, "Permafrost",       1, 500,  30, false));
        add(new DnaSkill("weapon_frost_ultimate", DnaType.NONE, "Fimbulwinter",     1, 1200, 65, true));

        add(new DnaSkill("weapon_spear_volley",   DnaType.NONE, "Spear Volley",     1, 200,  22, false));
        add(new DnaSkill("weapon_spear_wall",     DnaType.NONE, "Spear Wall",       1, 400,  28, false));
        add(new DnaSkill("weapon_impale_dash",    DnaType.NONE, "Impale Dash",      1, 140,  14, false));

        add(new DnaSkill("weapon_emerald_nova",   DnaType.NONE, "Emerald Nova",     1, 300,  26, false));
        add(new DnaSkill("weapon_spartan_rage",   DnaType.NONE, "Spartan Rage",     1,  40,   0, false));

        add(new DnaSkill("weapon_chaos_meteor",   DnaType.NONE, "Chaos Meteor",     1, 500,  45, false));
        add(new DnaSkill("weapon_spinning_chaos", DnaType.NONE, "Spinning Chaos",   1, 260,  28, false));

        // Passives.
        add(new DnaSkill("passive_dash",      DnaType.NONE, "Dash",          1, 0, 0, false));
        add(new DnaSkill("passive_double_jump", DnaType.NONE, "Double Jump", 1, 0, 0, false));
        add(new DnaSkill("passive_climb",     DnaType.NONE, "Wall Climb",    1, 0, 0, false));
        add(new DnaSkill("passive_water_walk", DnaType.NONE, "Water Walking", 1, 0, 0, false));
        add(new DnaSkill("jutsu_suiton_suiryudan", DnaType.NONE, "Suiton: Suijinheki", 1, 400, 40, false));
        add(new DnaSkill("jutsu_suiton_water_dragon", DnaType.NONE, "Suiton: Suiryūdan no Jutsu", 4, 500, 50, false));
        add(new DnaSkill("jutsu_katon_goukakyuu", DnaType.NONE, "Katon: Goukakyuu no Jutsu", 1, 300, 32, false));
    }

    // ---- Tanri ----
    private static void registerTanri() {
        // Tanri arts at level 2 or lower are thunder_strike and grasp_of_dead at level 1, then
        // storm_dash, aegis and divine_blessing at level 2; the stable sort puts the level-1 pair
        // first and the ladder ends at storm_dash, leaving aegis and divine_blessing scroll-only.
        add(new DnaSkill("tanri_thunder_strike",  DnaType.TANRI, "Thunder Strike",     1,  120,  20, false));
        add(new DnaSkill("tanri_divine_strength", DnaType.TANRI, "Lightning Aura",  3,   40,   0, false));
        add(new DnaSkill("tanri_storm_dash",      DnaType.TANRI, "Storm Dash",         2,  100,  15, false));
        add(new DnaSkill("tanri_thunder_ultimate", DnaType.TANRI, "THUNDER!", 5, 1200, 60, true));

        add(new DnaSkill("tanri_grasp_of_dead", DnaType.TANRI, "Grasp of the Dead", 1, 220, 24, false));
        add(new DnaSkill("tanri_aegis", DnaType.TANRI, "Aegis Barrier", 2, 240, 26, false));
        add(new DnaSkill("tanri_divine_blessing", DnaType.TANRI, "Divine Blessing", 2, 420, 30, false));
    }

    // ---- Uchiha ----
    private static void registerUchiha() {
        // Uchiha has exactly three arts at level 2 or lower, fireball, great_fireball and
        // genjutsu, so its ladder holds all of them.
        add(new DnaSkill("uchiha_fireball",       DnaType.UCHIHA, "Fireball Jutsu",   1,  120,  18, false));
        add(new DnaSkill("uchiha_great_fireball", DnaType.UCHIHA, "Great Fireball",   2,  220,  28, false));
        add(new DnaSkill("uchiha_genjutsu",       DnaType.UCHIHA, "Genjutsu Pulse",   2,  260,  24, false));
        add(new DnaSkill("uchiha_copy_reflex",    DnaType.UCHIHA, "Copy Reflex",      3,  300,  20, false));
        add(new DnaSkill("uchiha_amaterasu",      DnaType.UCHIHA, "Amaterasu",        4,  900,  45, false));
        add(new DnaSkill("uchiha_kamui_rl",       DnaType.UCHIHA, "Kamui RL",         5,  400,  52, false));
        add(new DnaSkill("uchiha_kamui_sl",       DnaType.UCHIHA, "Kamui SL",         5,  400,  55, false));
        add(new DnaSkill("uchiha_kamui_dimension", DnaType.UCHIHA, "Kamui Dimension", 5, 2400,  60, true));
        add(new DnaSkill("uchiha_kotoamatsukami", DnaType.UCHIHA, "Kotoamatsukami",   5, 6000, 120, false));

        // Eye arts.
        add(new DnaSkill("eye_shinra_tensei", DnaType.NONE, "Shinra Tensei", 1, 100, 45, false));
        add(new DnaSkill("eye_bansho_tenin", DnaType.NONE, "Bansho Tenin", 1, 360, 32, false));
        add(new DnaSkill("eye_amenotejikara", DnaType.NONE, "Amenotejikara", 1, 200, 34, false));
        add(new DnaSkill("eye_chibaku_tensei", DnaType.NONE, "Chibaku Tensei", 1, 1400, 70, true));
        add(new DnaSkill("eye_tengai_shinsei", DnaType.NONE, "Tengai Shinsei", 1, 1800, 90, true));
        add(new DnaSkill("eye_limbo_hengoku", DnaType.NONE, "Limbo: Hengoku", 1, 900, 60, true));
        add(new DnaSkill("eye_mugen_tsukuyomi", DnaType.NONE, "Mugen Tsukuyomi", 1, 200, 60, false));

        // Back to UCHIHA after the eye arts above, which are NONE-typed despite sitting in
        // registerUchiha and so pass matchesDna for every DNA type; at levels 4 and 5 this and the
        // two Katon arts below are never auto-granted, so scrollOnly(UCHIHA) lists them.
        add(new DnaSkill("uchiha_susanoo_ultimate", DnaType.UCHIHA, "Susanoo Guard", 4, 1200, 60, true));

        add(new DnaSkill("uchiha_katon_bakufu_ranbu", DnaType.UCHIHA, "Katon: Bakufu Ranbu", 4, 500, 55, false));
        add(new DnaSkill("uchiha_katon_gouka_mekkyaku", DnaType.UCHIHA, "Katon: Gouka Mekkyaku", 5, 700, 70, false));
    }

    // ---- Hyuga ----
    private static void registerHyuga() {
        // Only gentle_fist and vital_point are at level 2 or lower, so the Hyuga ladder holds two
        // entries and grantCount caps at 2 for any higher rank; every other Hyuga art here is
        // scroll-only.
        add(new DnaSkill("hyuga_gentle_fist",     DnaType.HYUGA, "Juken Stance",        1,    0,   0, false));
        add(new DnaSkill("hyuga_vital_point",     DnaType.HYUGA, "Chakra Point Strike",  1,  100,  10, false));
        add(new DnaSkill("hyuga_air_palm",        DnaType.HYUGA, "Air Palm",             3,  140,  16, false));
        add(new DnaSkill("hyuga_byakugan_push",   DnaType.HYUGA, "Byakugan Push",        3,  200,  24, false));
        add(new DnaSkill("hyuga_palm_rotation",   DnaType.HYUGA, "Palm Rotation",       4,  200,  8, false));
        add(new DnaSkill("hyuga_sixteen_palms",     DnaType.HYUGA, "16/32 Palms",             3,  240,  24, false));
        add(new DnaSkill("hyuga_eight_trigrams_ultimate", DnaType.HYUGA, "64 Palms", 4,  640,  42, true));
        add(new DnaSkill("hyuga_mountain_crusher", DnaType.HYUGA, "Mountain Crusher", 4, 360, 32, false));
        add(new DnaSkill("hyuga_protecting_64", DnaType.HYUGA, "Protecting 64 Palms", 4, 520, 40, false));
        add(new DnaSkill("hyuga_chakra_needles", DnaType.HYUGA, "Chakra Needle Burst", 3, 280, 20, false));
        add(new DnaSkill("hyuga_body_blow", DnaType.HYUGA, "Body Blow", 3, 400, 26, false));
        add(new DnaSkill("hyuga_twin_lion_fists", DnaType.HYUGA, "Twin Lion Fists", 5, 560, 36, false));
        add(new DnaSkill("hyuga_128_palms", DnaType.HYUGA, "128 Palms", 5, 1800, 75, false));
        add(new DnaSkill("hyuga_tenseigan_chakra_mode", DnaType.HYUGA, "Tenseigan Chakra Mode", 5, 40, 0, false));
        add(new DnaSkill("hyuga_heavenly_field", DnaType.HYUGA, "Heavenly Eight Trigrams Field", 5, 2400, 90, false));
    }

    // ---- Chinoike ----
    private static void registerChinoike() {
        // Eligible Chinoike arts are blood_sense, blood_bind and blood_lance; blood_barrier sits
        // between them in registration at level 4 but is filtered out before slicing, so all three
        // low-level arts make the ladder.
        add(new DnaSkill("chinoike_blood_sense",  DnaType.CHINOIKE, "Blood Sense",       1,  200, 15, false));
        add(new DnaSkill("chinoike_blood_bind",   DnaType.CHINOIKE, "Blood Binding",     2,  320, 26, false));
        add(new DnaSkill("chinoike_blood_barrier", DnaType.CHINOIKE, "Blood Barrier", 4, 600, 40, false));
        add(new DnaSkill("chinoike_blood_lance",  DnaType.CHINOIKE, "Blood Lance",       2,  180, 20, false));
        add(new DnaSkill("chinoike_blood_pulse",  DnaType.CHINOIKE, "Blood Pulse",      3,  300, 28, false));
        add(new DnaSkill("chinoike_rinne_ketsurgiyan", DnaType.CHINOIKE, "Rinne Ketsurgiyan", 5, 1600, 75, true));

        // These two are NONE-typed although registered with Chinoike, so they pass matchesDna for
        // every player DNA and never join the Chinoike ladder.
        add(new DnaSkill("kokugan_cube_prison", DnaType.NONE, "Chakra Cube Prison", 1, 300, 30, false));
        add(new DnaSkill("kokugan_cube_barrage", DnaType.NONE, "Chakra Cube Barrage", 1, 200, 24, false));
    }

    // ---- Mutant ----
    private static void registerMutant() {
        // The first six Mutant arts are all level 1, so registration order alone decides the
        // ladder: speed_up, speed_down and web_swing are free, while web_shot, grow, shrink and
        // shapeshift are scroll-only.
        add(new DnaSkill("mutant_speed_up",   DnaType.MUTANT, "Speed Burst", 1,   10,  6, false));
        add(new DnaSkill("mutant_speed_down", DnaType.MUTANT, "Slow Field",  1,  220, 16, false));
        add(new DnaSkill("mutant_web_swing",  DnaType.MUTANT, "Web Swing",   1,   40,  6, false));
        add(new DnaSkill("mutant_web_shot",   DnaType.MUTANT, "Web Shot",    1,  120, 14, false));
        add(new DnaSkill("mutant_grow",       DnaType.MUTANT, "Grow",        1,   10,  8, false));
        add(new DnaSkill("mutant_shrink",     DnaType.MUTANT, "Shrink",      1,   10,  8, false));
        add(new DnaSkill("mutant_shapeshift", DnaType.MUTANT, "Shapeshift",  3, 1200, 30, false));
    }

    // ---- Witcher ----
    private static void registerWitcher() {
        // Aard, igni and quen fill the three free slots; yrden and axii at level 2 are eligible
        // but past the cap, so they are scroll-only.
        add(new DnaSkill("witcher_aard",  DnaType.WITCHER, "Aard",  1, 120, 18, false));
        add(new DnaSkill("witcher_igni",  DnaType.WITCHER, "Igni",  1, 100, 16, false));
        add(new DnaSkill("witcher_quen",  DnaType.WITCHER, "Quen",  1, 200, 20, false));
        add(new DnaSkill("witcher_yrden", DnaType.WITCHER, "Yrden", 2, 300, 24, false));
        add(new DnaSkill("witcher_axii",  DnaType.WITCHER, "Axii",  2, 260, 22, false));
    }

}
