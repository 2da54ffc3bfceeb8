/*
 * Declares the mod's two Forge configuration specs, one for the server and one for the client.
 * Both are built once in a static initializer that opens nested sections with push and closes them
 * with pop. Each public static field keeps the typed handle returned when its key is defined, and
 * other code reads the live value through that handle. A handle only reflects the file's contents
 * once its spec is registered and loaded by Forge. The server tree holds balance, costs and rules,
 * while the client tree holds per-player visual and HUD preferences.
 */
package com.selsania.fantasydna.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Holds only static handles and a private constructor, so it is never instantiated and all state
 * is shared through the class itself.
 */
public final class FantasyDnaConfig {
    /**
     * Built from the server builder once every section is closed, so its key paths are fixed when
     * the class loads; every handle defined on the server builder belongs to this spec.
     */
    public static final ForgeConfigSpec SERVER_SPEC;
    /**
     * A separate spec from the server one, so its keys live in their own file and can differ per
     * player without touching server balance.
     */
    public static final ForgeConfigSpec CLIENT_SPEC;
    /**
     * Handles are assigned in the static block in a different order than they are declared here;
     * only the path given by push/pop and the key decides where a value sits in the file.
     */
    public static final ForgeConfigSpec.BooleanValue PRESERVE_DNA_PROGRESS_ON_CHANGE;
    public static final ForgeConfigSpec.IntValue MJOLNIR_DAMAGE;
    public static final ForgeConfigSpec.IntValue THUNDER_ULTIMATE_DAMAGE;
    public static final ForgeConfigSpec.IntValue ENERGY_REGEN_PER_SECOND;

    public static final ForgeConfigSpec.BooleanValue HYUGA_ENABLED;
    public static final ForgeConfigSpec.BooleanValue HYUGA_ALLOW_CLAN_ORIGINAL_ULTIMATE;
    public static final ForgeConfigSpec.BooleanValue HYUGA_FRIENDLY_FIRE;
    /**
     * Ranged numeric handles like this are corrected by Forge to their default when the file holds
     * a value outside the declared bounds.
     */
    public static final ForgeConfigSpec.DoubleValue HYUGA_CHAKRA_COST_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue HYUGA_DAMAGE_MULTIPLIER;
    /**
     * The PvP and PvE multipliers are separate keys, so a value of 0.82 here scales
     * player-versus-player hits without changing the 1.0 used for mobs.
     */
    public static final ForgeConfigSpec.DoubleValue PVP_DAMAGE_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue PVE_DAMAGE_MULTIPLIER;
    public static final ForgeConfigSpec.IntValue MAX_TRACKED_TENKETSU_ATTACKERS_PER_TARGET;

    /**
     * The three eye variants each get their own upkeep, vision range and dodge base chance, while
     * the PvP vision range, reveal toggles, precision bonus, dodge cost, eye strain and ore reveal
     * exist only as Byakugan keys.
     */
    public static final ForgeConfigSpec.DoubleValue BYAKUGAN_UPKEEP_PER_SECOND;
    public static final ForgeConfigSpec.DoubleValue JOGAN_UPKEEP_PER_SECOND;
    public static final ForgeConfigSpec.DoubleValue TENSEIGAN_UPKEEP_PER_SECOND;
    public static final ForgeConfigSpec.DoubleValue BYAKUGAN_PVE_VISION_RANGE;
    public static final ForgeConfigSpec.DoubleValue JOGAN_PVE_VISION_RANGE;
    public static final ForgeConfigSpec.DoubleValue TENSEIGAN_PVE_VISION_RANGE;
    public static final ForgeConfigSpec.DoubleValue BYAKUGAN_PVP_VISION_RANGE;
    public static final ForgeConfigSpec.BooleanValue BYAKUGAN_HIDE_STATIONARY_SNEAKERS;
    public static final ForgeConfigSpec.BooleanValue BYAKUGAN_SHOW_HEALTH;
    public static final ForgeConfigSpec.BooleanValue BYAKUGAN_SHOW_CHAKRA;
    public static final ForgeConfigSpec.BooleanValue BYAKUGAN_ALLOW_THROUGH_WALLS;
    public static final ForgeConfigSpec.DoubleValue BYAKUGAN_DODGE_BASE_CHANCE;
    public static final ForgeConfigSpec.DoubleValue JOGAN_DODGE_BASE_CHANCE;
    public static final ForgeConfigSpec.DoubleValue TENSEIGAN_DODGE_BASE_CHANCE;
    public static final ForgeConfigSpec.DoubleValue BYAKUGAN_DODGE_PRECISION_BONUS;
    public static final ForgeConfigSpec.IntValue BYAKUGAN_DODGE_CHAKRA_COST;
    public static final ForgeConfigSpec.IntValue BYAKUGAN_EYE_STRAIN_TICKS;
    public static final ForgeConfigSpec.IntValue BYAKUGAN_ORE_REVEAL_RADIUS;
    public static final ForgeConfigSpec.IntValue BYAKUGAN_ORE_REVEAL_INTERVAL_TICKS;

    public static final ForgeConfigSpec.IntValue TENKETSU_MAX_STACKS;
    public static final ForgeConfigSpec.DoubleValue TENKETSU_REGEN_PENALTY_PER_STACK;
    public static final ForgeConfigSpec.IntValue TENKETSU_DECAY_DELAY_TICKS;
    public static final ForgeConfigSpec.IntValue TENKETSU_DECAY_INTERVAL_TICKS;
    public static final ForgeConfigSpec.IntValue TENKETSU_SEAL_DURATION_TICKS;
    public static final ForgeConfigSpec.IntValue TENKETSU_PVP_FULL_SEAL_IMMUNITY_TICKS;
    public static final ForgeConfigSpec.DoubleValue TENKETSU_MULTI_ATTACKER_SECOND_RATE;
    public static final ForgeConfigSpec.DoubleValue TENKETSU_MULTI_ATTACKER_THIRD_RATE;
    public static final ForgeConfigSpec.IntValue TENKETSU_STUTTER_STACKS;
    public static final ForgeConfigSpec.DoubleValue TENKETSU_STUTTER_COST_INCREASE;
    public static final ForgeConfigSpec.DoubleValue TENKETSU_NO_CHAKRA_DAMAGE_BONUS_PER_STACK;
    public static final ForgeConfigSpec.DoubleValue TENKETSU_NO_CHAKRA_DAMAGE_BONUS_CAP;

    public static final ForgeConfigSpec.IntValue ROTATION_MAX_DURATION_TICKS;
    public static final ForgeConfigSpec.IntValue ROTATION_PERFECT_WINDOW_TICKS;
    public static final ForgeConfigSpec.DoubleValue ROTATION_DAMAGE_REDUCTION;
    public static final ForgeConfigSpec.BooleanValue ROTATION_ALLOW_TRUE_DAMAGE_REDUCTION;
    public static final ForgeConfigSpec.BooleanValue ROTATION_ALLOW_PROJECTILE_DEFLECTION;
    public static final ForgeConfigSpec.BooleanValue ROTATION_GRIEF_BLOCKS;
    public static final ForgeConfigSpec.IntValue ROTATION_ENTRY_CHAKRA;
    public static final ForgeConfigSpec.IntValue ROTATION_CHAKRA_PER_SECOND;
    public static final ForgeConfigSpec.IntValue ROTATION_RECOVERY_TICKS;

    public static final ForgeConfigSpec.IntValue JUKEN_COMBO_MIN_INTERVAL_TICKS;
    public static final ForgeConfigSpec.IntValue JUKEN_COMBO_TIMEOUT_TICKS;
    /**
     * The only list-valued setting, so it is typed as a ConfigValue of a list rather than a ranged
     * primitive handle.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends Double>> JUKEN_COMBO_DAMAGE;
    public static final ForgeConfigSpec.IntValue JUKEN_SHIELD_HITS_TO_DISABLE;

    public static final ForgeConfigSpec.DoubleValue STRIKE_RANGE;
    public static final ForgeConfigSpec.IntValue STRIKE_STACKS;
    public static final ForgeConfigSpec.IntValue STRIKE_CRITICAL_STACKS;
    public static final ForgeConfigSpec.IntValue STRIKE_MISS_RECOVERY_TICKS;
    public static final ForgeConfigSpec.DoubleValue STRIKE_BASE_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue AIR_PALM_RANGE;
    public static final ForgeConfigSpec.DoubleValue AIR_PALM_CHARGED_RANGE;
    public static final ForgeConfigSpec.DoubleValue AIR_PALM_BASE_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue AIR_PALM_CHARGED_BASE_DAMAGE;
    public static final ForgeConfigSpec.IntValue AIR_PALM_CHARGED_CHAKRA;

    public static final ForgeConfigSpec.IntValue PRECISION_JUKEN_HIT;
    public static final ForgeConfigSpec.IntValue PRECISION_CRITICAL_TENKETSU;
    public static final ForgeConfigSpec.IntValue PRECISION_PERFECT_ROTATION;
    public static final ForgeConfigSpec.IntValue PRECISION_COMBO_MISS;
    public static final ForgeConfigSpec.IntValue PRECISION_DECAY_PER_SECOND;
    public static final ForgeConfigSpec.IntValue PRECISION_DECAY_DELAY_TICKS;
    public static final ForgeConfigSpec.IntValue PRECISION_CRITICAL_POINT_SHIFT_TICKS;

    public static final ForgeConfigSpec.BooleanValue COMBOS_ENABLE_RHYTHM_WINDOWS;
    public static final ForgeConfigSpec.BooleanValue COMBOS_RHYTHM_ASSIST_DEFAULT;
    public static final ForgeConfigSpec.IntValue COMBOS_MAX_HARD_CONTROL_TICKS;
    public static final ForgeConfigSpec.BooleanValue COMBOS_ENABLE_CINEMATIC_CAMERA_ASSIST;
    public static final ForgeConfigSpec.DoubleValue COMBOS_CAMERA_ASSIST_MAX_YAW;

    /**
     * The enum types used by these handles are declared in this package, and Forge stores each
     * choice in the file by its constant name.
     */
    public static final ForgeConfigSpec.EnumValue<VfxProfile> VFX_DEFAULT_PROFILE;
    public static final ForgeConfigSpec.BooleanValue VFX_ALLOW_CLIENT_ULTRA;
    public static final ForgeConfigSpec.IntValue VFX_MAX_PARTICLES_LOW;
    public static final ForgeConfigSpec.IntValue VFX_MAX_PARTICLES_MEDIUM;
    public static final ForgeConfigSpec.IntValue VFX_MAX_PARTICLES_ULTRA;
    public static final ForgeConfigSpec.BooleanValue VFX_ALLOW_DISTORTION;
    public static final ForgeConfigSpec.BooleanValue WORLD_ALLOW_COSMETIC_GROUND_CRACKS;
    public static final ForgeConfigSpec.BooleanValue WORLD_ALLOW_ABILITY_BLOCK_BREAKING;
    public static final ForgeConfigSpec.BooleanValue ALWAYS_SHOW_CRITICAL_TELEGRAPHS;
    public static final ForgeConfigSpec.BooleanValue YIELD_MELEE_TO_COMBAT_MODS;

    /**
     * Client-side counterpart of the server's default VFX profile; both default to MEDIUM.
     */
    public static final ForgeConfigSpec.EnumValue<VfxProfile> CLIENT_VFX_PROFILE;
    public static final ForgeConfigSpec.IntValue CLIENT_CHAKRA_VISION_INTENSITY;
    public static final ForgeConfigSpec.EnumValue<VeinIntensity> CLIENT_VEIN_OVERLAY_INTENSITY;
    public static final ForgeConfigSpec.IntValue CLIENT_CAMERA_SHAKE;
    public static final ForgeConfigSpec.IntValue CLIENT_FOV_PULSE;
    public static final ForgeConfigSpec.BooleanValue CLIENT_RADIAL_BLUR;
    public static final ForgeConfigSpec.EnumValue<HudCorner> CLIENT_HUD_SKILL_CORNER;
    public static final ForgeConfigSpec.EnumValue<HudCorner> CLIENT_HUD_EYE_CORNER;
    public static final ForgeConfigSpec.IntValue CLIENT_HUD_SCALE;
    public static final ForgeConfigSpec.IntValue CLIENT_HUD_OPACITY;
    public static final ForgeConfigSpec.EnumValue<FlashIntensity> CLIENT_SCREEN_FLASH;
    public static final ForgeConfigSpec.BooleanValue CLIENT_REDUCE_REPEATED_HIT_SOUNDS;
    public static final ForgeConfigSpec.EnumValue<RhythmFeedback> CLIENT_RHYTHM_FEEDBACK;
    public static final ForgeConfigSpec.BooleanValue CLIENT_CINEMATIC_CAMERA_ASSIST;

    static {
        // Each section pushed on this builder prefixes the keys defined after it, so "damage"
        // below becomes mjolnir.damage, distinct from any other key named the same in another
        // section.
        ForgeConfigSpec.Builder server = new ForgeConfigSpec.Builder();
        // "dna" and "mjolnir" are opened and closed before "hyuga", so they sit at the top level
        // of the server file rather than inside the Hyuga tree.
        server.push("dna");
        PRESERVE_DNA_PROGRESS_ON_CHANGE = server.comment("Keep level, xp, unlocked skills, and loadout when switching to another DNA.").define("preserveProgressOnChange", false);
        // An integer in 0 to 100, defaulting to 4 per second.
        ENERGY_REGEN_PER_SECOND = server.defineInRange("energyRegenPerSecond", 4, 0, 100);
        server.pop();
        server.push("mjolnir");
        MJOLNIR_DAMAGE = server.defineInRange("damage", 10, 0, 1000);
        THUNDER_ULTIMATE_DAMAGE = server.defineInRange("thunderUltimateDamage", 22, 0, 1000);
        server.pop();

        // This outer "hyuga" section stays open until the second pop at the end of the server
        // block, so general, byakugan, tenketsu, rotation, juken, precision, combos, vfx, world,
        // compat and accessibility all nest under it.
        server.push("hyuga");
        server.push("general");
        HYUGA_ENABLED = server.define("enabled", true);
        HYUGA_ALLOW_CLAN_ORIGINAL_ULTIMATE = server.comment("Allow the mod-original Heavenly Eight Trigrams Field.").define("allowClanOriginalUltimate", true);
        HYUGA_FRIENDLY_FIRE = server.define("friendlyFire", false);
        HYUGA_CHAKRA_COST_MULTIPLIER = server.defineInRange("hyugaChakraCostMultiplier", 1.0D, 0.0D, 10.0D);
        HYUGA_DAMAGE_MULTIPLIER = server.defineInRange("hyugaDamageMultiplier", 1.0D, 0.0D, 10.0D);
        PVP_DAMAGE_MULTIPLIER = server.defineInRange("pvpDamageMultiplier", 0.82D, 0.0D, 10.0D);
        PVE_DAMAGE_MULTIPLIER = server.defineInRange("pveDamageMultiplier", 1.0D, 0.0D, 10.0D);
        // Bounded from 1 to 64 with a default of 8, so at least one Hyuga can always hold stacks
        // on a target.
        MAX_TRACKED_TENKETSU_ATTACKERS_PER_TARGET = server.comment(
                        "How many different Hyuga may hold stacks on one target at once.",
                        "Stacks live on the target, so this is a per-target cap rather than the per-attacker cap in the design doc.")
                .defineInRange("maxTrackedTenketsuAttackersPerTarget", 8, 1, 64);
        // Closes only "general"; the enclosing "hyuga" section is still open for the sections that
        // follow.
        server.pop();

        server.push("byakugan");
        BYAKUGAN_UPKEEP_PER_SECOND = server.defineInRange("upkeepPerSecond", 1.25D, 0.0D, 100.0D);
        JOGAN_UPKEEP_PER_SECOND = server.defineInRange("joganUpkeepPerSecond", 0.90D, 0.0D, 100.0D);
        TENSEIGAN_UPKEEP_PER_SECOND = server.defineInRange("tenseiganUpkeepPerSecond", 0.60D, 0.0D, 100.0D);
        // Vision ranges share a 0 to 128 bound; the PvE defaults step 32, 48 and 64 across the
        // three eyes, and the PvP range defaults lower at 20.
        BYAKUGAN_PVE_VISION_RANGE = server.defineInRange("pveVisionRange", 32.0D, 0.0D, 128.0D);
        JOGAN_PVE_VISION_RANGE = server.defineInRange("joganPveVisionRange", 48.0D, 0.0D, 128.0D);
        TENSEIGAN_PVE_VISION_RANGE = server.defineInRange("tenseiganPveVisionRange", 64.0D, 0.0D, 128.0D);
        BYAKUGAN_PVP_VISION_RANGE = server.defineInRange("pvpVisionRange", 20.0D, 0.0D, 128.0D);
        BYAKUGAN_HIDE_STATIONARY_SNEAKERS = server.comment(
                        "Hide players who are sneaking and have not moved. The vanilla outline has no opacity channel,",
                        "so the design doc's 35% opacity is implemented as simply not revealing them.")
                .define("hideStationarySneakers", true);
        BYAKUGAN_SHOW_HEALTH = server.define("showHealth", true);
        BYAKUGAN_SHOW_CHAKRA = server.define("showChakra", true);
        BYAKUGAN_ALLOW_THROUGH_WALLS = server.define("allowThroughWalls", true);
        // Together with the precision bonus below, the Byakugan defaults give 0.25 at 0 Precision
        // and 0.25 plus 0.35, or 0.60, once the full bonus is added at 100 Precision.
        BYAKUGAN_DODGE_BASE_CHANCE = server.comment("Projectile dodge chance at 0 Precision.").defineInRange("dodgeBaseChance", 0.25D, 0.0D, 1.0D);
        JOGAN_DODGE_BASE_CHANCE = server.defineInRange("joganDodgeBaseChance", 0.35D, 0.0D, 1.0D);
        TENSEIGAN_DODGE_BASE_CHANCE = server.defineInRange("tenseiganDodgeBaseChance", 0.45D, 0.0D, 1.0D);
        BYAKUGAN_DODGE_PRECISION_BONUS = server.comment("Extra dodge chance added at 100 Precision.").defineInRange("dodgePrecisionBonus", 0.35D, 0.0D, 1.0D);
        BYAKUGAN_DODGE_CHAKRA_COST = server.defineInRange("dodgeChakraCost", 6, 0, 100);
        // Minecraft runs 20 ticks per second, so the default 60 ticks is a 3 second lockout, and
        // the cap of 600 ticks is 30 seconds.
        BYAKUGAN_EYE_STRAIN_TICKS = server.comment("Lockout after the eye closes from exhaustion.").defineInRange("eyeStrainTicks", 60, 0, 600);
        BYAKUGAN_ORE_REVEAL_RADIUS = server.defineInRange("oreRevealRadius", 8, 0, 32);
        // The lower bound of 1 keeps the reveal interval from ever being zero; the default of 40
        // ticks is every 2 seconds.
        BYAKUGAN_ORE_REVEAL_INTERVAL_TICKS = server.defineInRange("oreRevealIntervalTicks", 40, 1, 400);
        server.pop();

        server.push("tenketsu");
        // At the default cap of 8 stacks, 0.04 per stack in the regen penalty below adds up to
        // 0.32.
        TENKETSU_MAX_STACKS = server.defineInRange("maxStacks", 8, 1, 64);
        TENKETSU_REGEN_PENALTY_PER_STACK = server.defineInRange("regenPenaltyPerStack", 0.04D, 0.0D, 1.0D);
        // With defaults, stacks wait 60 ticks (3 seconds) after the delay starts and then step at
        // 50-tick (2.5 second) intervals; the interval's minimum of 1 keeps it non-zero.
        TENKETSU_DECAY_DELAY_TICKS = server.defineInRange("decayDelayTicks", 60, 0, 1200);
        TENKETSU_DECAY_INTERVAL_TICKS = server.defineInRange("decayIntervalTicks", 50, 1, 1200);
        TENKETSU_SEAL_DURATION_TICKS = server.defineInRange("sealDurationTicks", 80, 0, 1200);
        // The default 400 ticks is 20 seconds, against an 80-tick (4 second) seal duration.
        TENKETSU_PVP_FULL_SEAL_IMMUNITY_TICKS = server.defineInRange("pvpFullSealImmunityTicks", 400, 0, 6000);
        // Both attacker rates are fractions bounded to 0 to 1, defaulting to 0.60 for the second
        // and 0.35 for the third.
        TENKETSU_MULTI_ATTACKER_SECOND_RATE = server.defineInRange("multiAttackerSecondRate", 0.60D, 0.0D, 1.0D);
        TENKETSU_MULTI_ATTACKER_THIRD_RATE = server.defineInRange("multiAttackerThirdRate", 0.35D, 0.0D, 1.0D);
        TENKETSU_STUTTER_STACKS = server.defineInRange("stutterStacks", 4, 1, 64);
        TENKETSU_STUTTER_COST_INCREASE = server.defineInRange("stutterCostIncrease", 0.10D, 0.0D, 5.0D);
        // At 0.02 per stack, the default 8-stack maximum reaches exactly the default cap of 0.16,
        // so the cap only binds if stacks or the per-stack value are raised.
        TENKETSU_NO_CHAKRA_DAMAGE_BONUS_PER_STACK = server.comment("Mobs have no chakra, so stacks become Juken bonus damage instead.").defineInRange("noChakraDamageBonusPerStack", 0.02D, 0.0D, 1.0D);
        TENKETSU_NO_CHAKRA_DAMAGE_BONUS_CAP = server.defineInRange("noChakraDamageBonusCap", 0.16D, 0.0D, 5.0D);
        server.pop();

        server.push("rotation");
        // The default 48 ticks is 2.4 seconds; the lower bound of 1 means a rotation can never be
        // configured to zero length.
        ROTATION_MAX_DURATION_TICKS = server.defineInRange("maxDurationTicks", 48, 1, 400);
        ROTATION_PERFECT_WINDOW_TICKS = server.defineInRange("perfectWindowTicks", 5, 0, 100);
        ROTATION_DAMAGE_REDUCTION = server.defineInRange("damageReduction", 0.75D, 0.0D, 1.0D);
        ROTATION_ALLOW_TRUE_DAMAGE_REDUCTION = server.define("allowTrueDamageReduction", false);
        ROTATION_ALLOW_PROJECTILE_DEFLECTION = server.define("allowProjectileDeflection", true);
        ROTATION_GRIEF_BLOCKS = server.define("griefBlocks", false);
        ROTATION_ENTRY_CHAKRA = server.defineInRange("entryChakra", 8, 0, 100);
        // Over a full default rotation of 2.4 seconds, 18 per second comes to 43.2 on top of the
        // 8-point entry cost.
        ROTATION_CHAKRA_PER_SECOND = server.defineInRange("chakraPerSecond", 18, 0, 100);
        ROTATION_RECOVERY_TICKS = server.defineInRange("recoveryTicks", 7, 0, 100);
        server.pop();

        server.push("juken");
        // The default 5 ticks is a quarter second, while the timeout below gives 40 ticks, or 2
        // seconds, before a combo lapses.
        JUKEN_COMBO_MIN_INTERVAL_TICKS = server.comment("Clicks faster than this are ignored without a Precision penalty.").defineInRange("comboMinIntervalTicks", 5, 0, 40);
        JUKEN_COMBO_TIMEOUT_TICKS = server.defineInRange("comboTimeoutTicks", 40, 1, 200);
        // The validator checks each element's type only, not the list's length; a whole number
        // written without a decimal point is parsed as an integer type, not a Double, and so fails
        // the check.
        JUKEN_COMBO_DAMAGE = server.comment("Damage of combo hits 1-4, relative to a diamond sword swing (1.0).").defineList(
                "comboDamage",
                List.of(0.45D, 0.50D, 0.55D, 0.75D),
                object -> object instanceof Double);
        JUKEN_SHIELD_HITS_TO_DISABLE = server.comment("Juken does not ignore shields; this many hits break the guard instead.").defineInRange("shieldHitsToDisable", 3, 1, 20);
        // The chakra point strike keys are defined inside "juken", so their file path is
        // hyuga.juken with a "chakraPointStrike" key prefix rather than a section of their own.
        STRIKE_RANGE = server.defineInRange("chakraPointStrikeRange", 2.8D, 0.0D, 16.0D);
        STRIKE_STACKS = server.defineInRange("chakraPointStrikeStacks", 2, 0, 8);
        // Both stack counts are bounded 0 to 8, with the critical default of 3 one above the
        // normal default of 2.
        STRIKE_CRITICAL_STACKS = server.defineInRange("chakraPointStrikeCriticalStacks", 3, 0, 8);
        STRIKE_MISS_RECOVERY_TICKS = server.defineInRange("chakraPointStrikeMissRecoveryTicks", 9, 0, 100);
        STRIKE_BASE_DAMAGE = server.defineInRange("chakraPointStrikeBaseDamage", 0.85D, 0.0D, 10.0D);
        AIR_PALM_RANGE = server.defineInRange("airPalmRange", 14.0D, 0.0D, 64.0D);
        // Charged and uncharged air palm differ in range (20 against 14) and base damage (1.05
        // against 0.80), with 24 chakra as the charged cost.
        AIR_PALM_CHARGED_RANGE = server.defineInRange("airPalmChargedRange", 20.0D, 0.0D, 64.0D);
        AIR_PALM_BASE_DAMAGE = server.defineInRange("airPalmBaseDamage", 0.80D, 0.0D, 10.0D);
        AIR_PALM_CHARGED_BASE_DAMAGE = server.defineInRange("airPalmChargedBaseDamage", 1.05D, 0.0D, 10.0D);
        AIR_PALM_CHARGED_CHAKRA = server.defineInRange("airPalmChargedChakra", 24, 0, 100);
        server.pop();

        server.push("precision");
        // These precision amounts are each bounded 0 to 100, matching the 0 to 100 Precision scale
        // referred to by the dodge comments above.
        PRECISION_JUKEN_HIT = server.defineInRange("jukenHit", 8, 0, 100);
        PRECISION_CRITICAL_TENKETSU = server.defineInRange("criticalTenketsu", 14, 0, 100);
        PRECISION_PERFECT_ROTATION = server.defineInRange("perfectRotation", 20, 0, 100);
        PRECISION_COMBO_MISS = server.defineInRange("comboMiss", 10, 0, 100);
        PRECISION_DECAY_PER_SECOND = server.defineInRange("decayPerSecond", 5, 0, 100);
        // The default 160 ticks is 8 seconds before decay, after which 5 per second is the default
        // rate.
        PRECISION_DECAY_DELAY_TICKS = server.defineInRange("decayDelayTicks", 160, 0, 1200);
        // The minimum of 1 keeps the shift period non-zero; the default 50 ticks moves the point
        // every 2.5 seconds.
        PRECISION_CRITICAL_POINT_SHIFT_TICKS = server.comment("How often the critical tenketsu moves to another body region.").defineInRange("criticalPointShiftTicks", 50, 1, 400);
        server.pop();

        server.push("combos");
        COMBOS_ENABLE_RHYTHM_WINDOWS = server.define("enableRhythmWindows", true);
        COMBOS_RHYTHM_ASSIST_DEFAULT = server.define("rhythmAssistDefault", true);
        COMBOS_MAX_HARD_CONTROL_TICKS = server.defineInRange("maxHardControlTicks", 30, 0, 200);
        COMBOS_ENABLE_CINEMATIC_CAMERA_ASSIST = server.define("enableCinematicCameraAssist", false);
        // A yaw angle in degrees, bounded 0 to 180 and defaulting to 25.
        COMBOS_CAMERA_ASSIST_MAX_YAW = server.defineInRange("cameraAssistMaxYaw", 25.0D, 0.0D, 180.0D);
        server.pop();

        server.push("vfx");
        VFX_DEFAULT_PROFILE = server.defineEnum("defaultProfile", VfxProfile.MEDIUM);
        VFX_ALLOW_CLIENT_ULTRA = server.define("allowClientUltra", true);
        // Each profile's particle cap is bounded independently from 0 to 4000, so the increasing
        // defaults of 48, 96 and 160 are not enforced as an order.
        VFX_MAX_PARTICLES_LOW = server.defineInRange("maxParticlesLow", 48, 0, 4000);
        VFX_MAX_PARTICLES_MEDIUM = server.defineInRange("maxParticlesMedium", 96, 0, 4000);
        VFX_MAX_PARTICLES_ULTRA = server.defineInRange("maxParticlesUltra", 160, 0, 4000);
        VFX_ALLOW_DISTORTION = server.define("allowDistortion", true);
        server.pop();

        server.push("world");
        WORLD_ALLOW_COSMETIC_GROUND_CRACKS = server.define("allowCosmeticGroundCracks", true);
        WORLD_ALLOW_ABILITY_BLOCK_BREAKING = server.define("allowAbilityBlockBreaking", false);
        server.pop();

        server.push("compat");
        // Multi-line comments like this one are written into the config file above the key, one
        // line per string.
        YIELD_MELEE_TO_COMBAT_MODS = server.comment(
                        "When Better Combat or Epic Fight is installed, let them own the plain melee swing.",
                        "Abilities that deliberately take over left click (the palm chain, riding a Susanoo)",
                        "still do — turning this off would break them, not improve compatibility.")
                .define("yieldMeleeToCombatMods", true);
        server.pop();

        server.push("accessibility");
        ALWAYS_SHOW_CRITICAL_TELEGRAPHS = server.comment("Forced by the server: reduced-particle settings may never hide a telegraph.").define("alwaysShowCriticalTelegraphs", true);
        // The first pop closes "accessibility" and the second closes the outer "hyuga" section;
        // both are needed so the server builder has no open sections when it is built.
        server.pop();
        server.pop();
        // Built only after every push has a matching pop, so every server handle defined above is
        // part of this spec.
        SERVER_SPEC = server.build();

        // A fresh builder, so none of the server's sections or keys leak into the client spec, and
        // key names such as those under "vfx" or "accessibility" can repeat between the two
        // without clashing.
        ForgeConfigSpec.Builder client = new ForgeConfigSpec.Builder();
        // As on the server, a single outer "hyuga" section wraps vfx, hud, accessibility and
        // feedback, and is closed by the final pop before build.
        client.push("hyuga");
        client.push("vfx");
        CLIENT_VFX_PROFILE = client.defineEnum("profile", VfxProfile.MEDIUM);
        // Percentage-style setting from 0 to 100, defaulting to full strength at 100.
        CLIENT_CHAKRA_VISION_INTENSITY = client.defineInRange("chakraVisionIntensity", 100, 0, 100);
        CLIENT_VEIN_OVERLAY_INTENSITY = client.defineEnum("veinOverlayIntensity", VeinIntensity.NORMAL);
        client.pop();

        client.push("hud");
        CLIENT_HUD_SKILL_CORNER = client.comment("Where the skill and mana panel sits. HIDDEN turns it off.").defineEnum("skillCorner", HudCorner.TOP_LEFT);
        CLIENT_HUD_EYE_CORNER = client.comment("Where the eye and tailed-beast badges sit. Cannot share a corner with the skills.").defineEnum("eyeCorner", HudCorner.BOTTOM_LEFT);
        // Bounded to 50 through 200 percent, so the HUD can be shrunk to half or doubled but not
        // hidden by scale; the default is 100.
        CLIENT_HUD_SCALE = client.comment("Overall HUD size, as a percentage.").defineInRange("scalePercent", 100, 50, 200);
        // Opacity cannot fall below 20 percent; the default draws at 90.
        CLIENT_HUD_OPACITY = client.comment("How solid the HUD draws, as a percentage.").defineInRange("opacityPercent", 90, 20, 100);
        client.pop();

        client.push("accessibility");
        CLIENT_CAMERA_SHAKE = client.defineInRange("cameraShake", 45, 0, 100);
        // Defaults to 0, while camera shake defaults to 45 on the same 0 to 100 scale.
        CLIENT_FOV_PULSE = client.defineInRange("fovPulse", 0, 0, 100);
        CLIENT_RADIAL_BLUR = client.define("radialBlur", true);
        CLIENT_SCREEN_FLASH = client.defineEnum("screenFlash", FlashIntensity.LOW);
        CLIENT_REDUCE_REPEATED_HIT_SOUNDS = client.define("reduceRepeatedHitSounds", false);
        client.pop();

        client.push("feedback");
        CLIENT_RHYTHM_FEEDBACK = client.defineEnum("rhythmFeedback", RhythmFeedback.BOTH);
        // A per-player toggle that defaults to off, as does the server's
        // enableCinematicCameraAssist.
        CLIENT_CINEMATIC_CAMERA_ASSIST = client.define("cinematicCameraAssist", false);
        client.pop();
        client.pop();
        // Built once every client section is closed, holding every client handle defined above.
        CLIENT_SPEC = client.build();
    }

    /**
     * Private so the class cannot be constructed; it exists only for its static fields and
     * initializer.
     */
    private FantasyDnaConfig() {
    }
}
