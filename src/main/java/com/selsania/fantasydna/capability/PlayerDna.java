/*
 * Stores one player's progression and combat state: held traits with a level and XP ladder for
 * each, the mana pool, both eyes and an optional third eye, unlocked skills and the five-slot
 * loadout, cooldowns, summoning contracts, sealed tailed beasts, weapon bonds and many tick
 * timers. Mutators clamp their input and then re-derive dependent state. A trait or level change
 * runs refreshLevelCache, an eye update and syncClanSkillGrants, and that last step queues newly
 * granted skills for drainRecentlyLearned to hand out. tickSkillCooldowns has to run once per game
 * tick to count down cooldowns and timed effects. saveNBT and loadNBT round-trip the whole state
 * through a CompoundTag, and loadNBT falls back to defaults or older keys when entries are
 * missing.
 */
package com.selsania.fantasydna.capability;

import com.selsania.fantasydna.bijuu.JinchurikiForm;
import com.selsania.fantasydna.dna.DnaSkill;
import com.selsania.fantasydna.dna.DnaSkillRegistry;
import com.selsania.fantasydna.dna.ToggleSkills;
import com.selsania.fantasydna.eye.EyeSlot;
import com.selsania.fantasydna.item.SummoningContractType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

/**
 * Plain mutable state with no synchronization. Most setters clamp what they are given, so callers
 * may pass out-of-range values. setComboTargetId, setComboWindowTick, setVisionRanges and the
 * scale argument of setMutantSize store their values exactly as passed.
 */
public class PlayerDna {

    /**
     * Upper bound for every trait level and so for the cached overall level; setLevel, addTraitXp,
     * getLevel and loadNBT all clamp to 1..MAX_LEVEL.
     */
    public static final int MAX_LEVEL = 5;
    /**
     * Loadout slots are indexed 0..4, and getLoadoutSkill and setLoadoutSkill reject any index
     * outside that range.
     */
    public static final int LOADOUT_SIZE = 5;

    /**
     * Slot reserved for ultimate skills by slotAccepts; the three Rinnegan catastrophe skills may
     * also sit in slots 0..3.
     */
    public static final int ULTIMATE_SLOT = 3;
    /**
     * Slot that slotAccepts opens only to toggle skills, which it checks before every other rule.
     */
    public static final int TOGGLE_SLOT = 4;

    /**
     * Combined legacy type that is kept in step with traits through DnaTrait.fromLegacy in setDna
     * and DnaTrait.toLegacy in the trait mutators.
     */
    private DnaType dna = DnaType.NONE;
    private final EnumSet<DnaTrait> traits = EnumSet.noneOf(DnaTrait.class);
    /**
     * Cache of the highest held trait level, or 0 with no traits, rebuilt by refreshLevelCache.
     * upgradeSharingan and unlockMangekyoIfReady raise it directly, and the next refresh replaces
     * that raised value.
     */
    private int level = 0;
    /**
     * Running total added by addXp and zeroed by setDna. getXp() does not read it; it reports the
     * leading trait's ladder XP instead.
     */
    private int xp = 0;
    /**
     * traitLevel and traitXp hold only entries for traits in the set: setDna and setTraits trim
     * them with retainAll, and removeTrait deletes the entry.
     */
    private final EnumMap<DnaTrait, Integer> traitLevel = new EnumMap<>(DnaTrait.class);
    private final EnumMap<DnaTrait, Integer> traitXp = new EnumMap<>(DnaTrait.class);
    /**
     * The mana pool, returned by both getEnergy and getMana. setEnergy clamps it to 0..getMaxMana,
     * but addTemporaryMana may push it above the cap.
     */
    private int energy = 100;
    private int baseManaBonus;
    private int baseHealthBonus;
    /**
     * Counted per potion so that resetPotionBonuses can remove exactly the potion share of the
     * base bonuses and leave level-up bonuses in place.
     */
    private int healthPotionsDrunk;
    private int manaPotionsDrunk;
    private boolean eyePowerActive;
    /**
     * skillHudVisible is the current state, skillHudPreferenceSet records an explicit player
     * choice, and skillHudAutoOpened makes the first automatic opening happen only once.
     */
    private boolean skillHudVisible;
    private boolean skillHudPreferenceSet;
    private boolean skillHudAutoOpened;
    private boolean mjolnirFlightActive;
    private boolean mjolnirBound;
    private boolean stormbreakerBound;
    private boolean leviathanAxeBound;
    private boolean poseidonTridentBound;



    public boolean isSkillHudVisible() {
        return skillHudVisible;
    }

    public boolean isSkillHudPreferenceSet() {
        return skillHudPreferenceSet;
    }

    public boolean isSkillHudAutoOpened() {
        return skillHudAutoOpened;
    }

    /**
     * Marking the preference as set stops markPowerAcquired from ever overriding this choice
     * later.
     */
    public void setSkillHudVisibleByPlayer(boolean visible) {
        skillHudVisible = visible;
        skillHudPreferenceSet = true;
    }

    /**
     * Runs whenever a power is gained: a non-NONE DNA, an added trait, a non-empty trait set, a
     * newly unlocked skill or a sage mode. It opens the HUD once per player, and only if the
     * player never chose a state. Example: a player who hid the HUD before any power has
     * preferenceSet true, so the first power sets only autoOpened and the HUD stays hidden.
     */
    private void markPowerAcquired() {
        if (skillHudAutoOpened) {
            return;
        }
        skillHudAutoOpened = true;
        if (!skillHudPreferenceSet) {
            skillHudVisible = true;
        }
    }
    /**
     * eyeStage summarises the strongest usable eye. It is mostly recomputed from bestEyeStage, but
     * setEyeStage, upgradeSharingan and unlockMangekyoIfReady write it directly and copy it to
     * both eyes.
     */
    private SharinganStage eyeStage = SharinganStage.NONE;
    private SharinganStage leftEye = SharinganStage.NONE;
    private SharinganStage rightEye = SharinganStage.NONE;

    /**
     * The third eye is stored freely but reads as NONE unless canUseThirdEye holds, which requires
     * jinchuriki level 5.
     */
    private SharinganStage thirdEye = SharinganStage.NONE;
    /**
     * Opening amount of the third eye, kept in 0..1 by setThirdEyeOpen and reset to 0 when the
     * third eye is cleared.
     */
    private float thirdEyeOpen;
    private boolean thirdEyeRed;
    /**
     * An eye counts as blind when its flag is set or its 0..100 blindness value reaches 100. The
     * blindness getters report 100 whenever the flag alone is set.
     */
    private boolean leftEyeBlind;
    private boolean rightEyeBlind;
    private int leftEyeBlindness;
    private int rightEyeBlindness;

    private boolean leftEyeRed;
    private boolean rightEyeRed;
    /**
     * Kept in -12..12 by the setter, and loadNBT applies the same clamp.
     */
    private int eyeFrameOffset;
    private boolean mugenTsukuyomiActive;
    private int precision;
    private int precisionIdleTicks;
    private boolean jukenStanceActive;
    private int jukenComboIndex;
    private int jukenComboTimeoutTicks;
    private int rotationTicks;
    private int rotationRecoveryTicks;
    private int eyeStrainTicks;
    private int comboStage;
    /**
     * -1 means no combo target; resetHyugaSessionState and loadNBT, when the key is absent, both
     * restore this value.
     */
    private int comboTargetId = -1;
    private String comboSkillId = "";
    private int comboWindowTick;
    private boolean comboPerfectRun;
    private int exhaustedTicks;
    /**
     * Defaults of 32 and 20 that loadNBT also restores when the keys are absent. setVisionRanges
     * stores values without clamping.
     */
    private float visionRangePve = 32f;
    private float visionRangePvp = 20f;

    public int getEyeFrameOffset() { return eyeFrameOffset; }
    public void setEyeFrameOffset(int v) { this.eyeFrameOffset = Math.max(-12, Math.min(12, v)); }
    private int mangekyoUses;
    private int kamuiSlipTicks;
    private int genjutsuNullTicks;
    private int kotoamatsukamiTicks;
    /**
     * Each Rinnegan technique has a selected level and an unlocked level. The selected level is
     * clamped to 1..unlocked, and upgradeSkill raises the unlocked level and selects it.
     */
    private int shinraTenseiLevel = 1;
    private int chibakuLevel = 1;
    private int tengaiLevel = 1;

    private int shinraUnlockedLevel = 1;
    private int chibakuUnlockedLevel = 1;
    private int tengaiUnlockedLevel = 1;
    private int shinraKills;
    private int chibakuKills;
    private boolean shinraAnimationActive;

    private boolean kamuiInvisibleUnlocked;
    private boolean kamuiToggleUnlocked;
    private boolean kamuiInvisibleMode;
    private boolean kamuiToggleActive;
    private int kamuiUpgradeCount;
    private boolean kamuiUseToggleMode;
    private boolean paladinStanceActive;
    private boolean witcherSensesActive;
    private boolean chibakuImpactUnlocked;
    private boolean chibakuFallMode;

    public int getShinraTenseiLevel() { return shinraTenseiLevel; }
    public int getShinraUnlockedLevel() { return shinraUnlockedLevel; }
    /**
     * Example: with shinraUnlockedLevel 3, a request for 5 stores 3 and a request for 0 stores 1.
     */
    public void setShinraTenseiLevel(int v) { shinraTenseiLevel = Math.max(1, Math.min(shinraUnlockedLevel, v)); }
    public int getChibakuLevel() { return chibakuLevel; }
    public int getChibakuUnlockedLevel() { return chibakuUnlockedLevel; }
    public void setChibakuLevel(int v) { chibakuLevel = Math.max(1, Math.min(chibakuUnlockedLevel, v)); }
    public int getTengaiLevel() { return tengaiLevel; }
    public int getTengaiUnlockedLevel() { return tengaiUnlockedLevel; }
    public void setTengaiLevel(int v) { tengaiLevel = Math.max(1, Math.min(tengaiUnlockedLevel, v)); }
    public void addShinraKill() { shinraKills++; }
    public void addChibakuKill() { chibakuKills++; }
    public boolean isShinraAnimationActive() { return shinraAnimationActive; }
    public void setShinraAnimationActive(boolean value) { this.shinraAnimationActive = value; }

    public boolean isKamuiInvisibleUnlocked() { return kamuiInvisibleUnlocked; }
    public boolean isKamuiToggleUnlocked() { return kamuiToggleUnlocked; }
    /**
     * The unlock is re-checked on read, so a mode flag loaded from a save without the unlock has
     * no effect.
     */
    public boolean isKamuiInvisibleMode() { return kamuiInvisibleUnlocked && kamuiInvisibleMode; }
    /**
     * The mode can only be switched on after the invisible unlock; before it, true is stored as
     * false.
     */
    public void setKamuiInvisibleMode(boolean v) { this.kamuiInvisibleMode = v && kamuiInvisibleUnlocked; }
    public boolean isKamuiToggleActive() { return kamuiToggleActive; }
    public void setKamuiToggleActive(boolean v) { this.kamuiToggleActive = v; }
    public boolean isKamuiUseToggleMode() { return kamuiToggleUnlocked && kamuiUseToggleMode; }
    /**
     * Leaving toggle mode, or lacking the toggle unlock, also ends any running toggle so that
     * isKamuiActive does not stay true.
     */
    public void setKamuiUseToggleMode(boolean v) {
        this.kamuiUseToggleMode = v && kamuiToggleUnlocked;
        if (!kamuiUseToggleMode) kamuiToggleActive = false;
    }
    /**
     * Kamui counts as active while the timed slip still has ticks or while the toggle is on;
     * breakKamui clears both.
     */
    public boolean isKamuiActive() { return kamuiSlipTicks > 0 || kamuiToggleActive; }

    public boolean isPaladinStanceActive() { return paladinStanceActive; }
    public void setPaladinStanceActive(boolean v) { this.paladinStanceActive = v; }

    public boolean isWitcherSensesActive() { return witcherSensesActive; }
    public void setWitcherSensesActive(boolean v) { this.witcherSensesActive = v; }

    public boolean isChibakuImpactUnlocked() { return chibakuImpactUnlocked; }
    /**
     * Relocking the impact also clears fall mode, so isChibakuFallMode and the stored flag agree.
     */
    public void setChibakuImpactUnlocked(boolean v) {
        this.chibakuImpactUnlocked = v;
        if (!v) this.chibakuFallMode = false;
    }
    public boolean isChibakuFallMode() { return chibakuFallMode && chibakuImpactUnlocked; }
    public void setChibakuFallMode(boolean v) { this.chibakuFallMode = v && chibakuImpactUnlocked; }

    /**
     * shadowCloneLevel ranges over 0..MAX_SHADOW_CLONE_LEVEL; setShadowCloneLevel clamps to that
     * range and loadNBT goes through the setter.
     */
    public static final int MAX_SHADOW_CLONE_LEVEL = 4;
    private int shadowCloneLevel;

    public int getShadowCloneLevel() { return shadowCloneLevel; }
    public void setShadowCloneLevel(int value) {
        this.shadowCloneLevel = Math.max(0, Math.min(MAX_SHADOW_CLONE_LEVEL, value));
    }
    /**
     * Two clones at level 0 plus two per level. Example: level 0 gives 2, level 2 gives 6 and
     * level 4 gives 10.
     */
    public int shadowCloneCount() { return 2 + shadowCloneLevel * 2; }
    /**
     * Cost grows in a straight line up to double at max level. Example: base 30 at level 2 gives
     * 30 + round(30 * 0.5) = 45, and at level 4 gives 60.
     */
    public int shadowCloneManaCost(int baseCost) {
        return baseCost + Math.round(baseCost * (shadowCloneLevel / (float) MAX_SHADOW_CLONE_LEVEL));
    }

    /**
     * Maps keyed by skill id. skillCdReduction holds ticks subtracted in effectiveCooldown,
     * skillUpkeepReduction holds upgrade counts for upkeep skills, jutsuLevels holds upgrade
     * levels for scalable jutsu (1 when absent) and jutsuCastLevels holds a chosen lower casting
     * level.
     */
    private final Map<String, Integer> skillCdReduction = new HashMap<>();
    private final Map<String, Integer> skillUpkeepReduction = new HashMap<>();
    private final Map<String, Integer> jutsuLevels = new HashMap<>();
    private final Map<String, Integer> jutsuCastLevels = new HashMap<>();

    /**
     * The chosen cast level never exceeds the upgraded level, and with no stored choice the full
     * level is used. Example: level 4 with stored cast level 5 returns 4.
     */
    public int getCastJutsuLevel(String id) {
        return Math.min(getJutsuLevel(id), jutsuCastLevels.getOrDefault(id, getJutsuLevel(id)));
    }

    /**
     * Ids that JutsuBalance does not mark as scalable are silently ignored. Accepted values pass
     * through JutsuBalance.clamp and are then capped at the current upgraded level.
     */
    public void setCastJutsuLevel(String id, int level) {
        if (com.selsania.fantasydna.dna.JutsuBalance.scalable(id)) {
            jutsuCastLevels.put(id, Math.min(getJutsuLevel(id), com.selsania.fantasydna.dna.JutsuBalance.clamp(level)));
        }
    }
    private int rasenshurikenVariant;

    /**
     * rasenshurikenVariant holds 0, 1 or 2; the setter below clamps to that range and loadNBT goes
     * through it.
     */
    public int getRasenshurikenVariant() { return rasenshurikenVariant; }

    public void setRasenshurikenVariant(int value) {
        this.rasenshurikenVariant = Math.max(0, Math.min(2, value));
    }

    /**
     * An id with no entry counts as level 1 before JutsuBalance.clamp is applied.
     */
    public int getJutsuLevel(String id) {
        return com.selsania.fantasydna.dna.JutsuBalance.clamp(jutsuLevels.getOrDefault(id, 1));
    }

    /**
     * Clears both sources that isKamuiActive checks, so Kamui ends immediately whichever way it
     * was started.
     */
    public void breakKamui() { kamuiSlipTicks = 0; kamuiToggleActive = false; }

    /**
     * Raises everything to its maximum. Every registered skill is unlocked and gets a cooldown
     * reduction equal to its full cooldown, so effectiveCooldown falls to its floor. Scalable
     * jutsu, the Rinnegan techniques, Susanoo, jinchuriki level, shadow clones, Kamui upgrades and
     * upkeep reductions are all set to their caps. Only summoning contracts already signed are
     * raised; unsigned ones stay unsigned.
     */
    public void maxAllSkills() {
        for (DnaSkill skill : DnaSkillRegistry.all()) {
            unlockSkill(skill.id());
            skillCdReduction.put(skill.id(), skill.cooldownTicks());
            if (com.selsania.fantasydna.dna.JutsuBalance.scalable(skill.id())) {
                jutsuLevels.put(skill.id(), 5);
                jutsuCastLevels.put(skill.id(), 5);
            }
        }
        tengaiLevel = 5; tengaiUnlockedLevel = 5; chibakuLevel = 5; chibakuUnlockedLevel = 5;
        shinraTenseiLevel = 5; shinraUnlockedLevel = 5; chibakuImpactUnlocked = true;
        // setSusanooLevel must run before setSelectedSusanooForm, because the form is clamped to
        // the current Susanoo level; in the reverse order the form would be capped by the old
        // level.
        setSusanooLevel(5); setSelectedSusanooForm(5); setJinchurikiLevel(5);
        shadowCloneLevel = MAX_SHADOW_CLONE_LEVEL;
        // An upgrade count of 4 is the count at which upgradeSkill unlocks the toggle, so later
        // Kamui upgrades continue from the cooldown branch.
        kamuiUpgradeCount = 4; kamuiInvisibleUnlocked = true; kamuiToggleUnlocked = true;
        for (String id : java.util.List.of("universal_sennin_mode", "tanri_divine_strength",
                "weapon_spartan_rage")) skillUpkeepReduction.put(id, 4);
        for (SummoningContractType type : SummoningContractType.values()) {
            if (hasSummoningContract(type)) {
                setSummoningContractLevel(type, 5);
            }
        }
    }

    public int getUpkeepReduction(String id) { return skillUpkeepReduction.getOrDefault(id, 0); }

    /**
     * Returns the cooldown in ticks after upgrades. A floor is chosen first, then stored
     * reductions are subtracted, witcher, tanri and wizard skills may get a 40% cut, and the
     * result is raised back to the floor. Example: base 400 on a plain id gives floor max(20, 100)
     * = 100; a reduction of 100 leaves 300; a witcher skill with required level 1 and clan level 3
     * becomes round(300 * 0.6) = 180. A reduction of 350 would leave 50, which is lifted to 100.
     */
    public int effectiveCooldown(DnaSkill skill) {
        int base = skill.cooldownTicks();
        // In toggle mode this Kamui skill uses a fixed 20-tick cooldown and skips the reduction
        // and floor logic.
        if (skill.id().equals("uchiha_kamui_sl") && isKamuiUseToggleMode()) return 20;
        // Exact ids are tested before the contains("kamui") check, so uchiha_kamui_dimension gets
        // a 1200-tick floor and not the shared 60-tick one.
        int min = skill.id().equals("uchiha_kamui_dimension") ? 1200
                : skill.id().equals("eye_amenotejikara") ? 80
                : skill.id().equals("jutsu_doton_doryuuheki") ? 300
                : skill.id().contains("kamui") ? 60 : Math.max(20, base / 4);
        int reduced = base - skillCdReduction.getOrDefault(skill.id(), 0);
        // The cut is taken after the stored reduction and before the floor. Skills needing level 1
        // or less need clan level 3 or more, skills needing level 2 need clan level 4 or more, and
        // higher requirements never get the cut.
        if (skill.id().startsWith("witcher_") || skill.id().startsWith("tanri_") || skill.id().startsWith("wizard_")) {
            // getLevelFor uses the skill's own DNA type, and combined types take the lowest level
            // among their traits.
            int clanLevel = getLevelFor(skill.dnaType());
            if (skill.requiredLevel() <= 1 && clanLevel >= 3) reduced = Math.round(reduced * 0.6f);
            else if (skill.requiredLevel() == 2 && clanLevel >= 4) reduced = Math.round(reduced * 0.6f);
        }
        return Math.max(min, reduced);
    }

    /**
     * Applies one upgrade and returns a message for the player. Scalable jutsu go up one level,
     * capped at 5. Named skills have their own ladders, and any other id gets a cooldown cut.
     * Reaching a cap is not an error: the message is built and returned as usual.
     */
    public String upgradeSkill(String id) {
        if (com.selsania.fantasydna.dna.JutsuBalance.scalable(id)) {
            int next = Math.min(5, getJutsuLevel(id) + 1);
            jutsuLevels.put(id, next);
            return DnaSkillRegistry.byId(id).displayName() + " Lv " + next + "/5";
        }
        switch (id) {
            case "eye_shinra_tensei" -> {
                // Raising the unlocked level also selects it, so an upgrade always takes effect at
                // once.
                shinraUnlockedLevel = Math.min(5, shinraUnlockedLevel + 1);
                shinraTenseiLevel = shinraUnlockedLevel;
                return "Shinra Tensei Lv " + shinraUnlockedLevel;
            }
            case "eye_chibaku_tensei" -> {
                chibakuUnlockedLevel = Math.min(5, chibakuUnlockedLevel + 1);
                chibakuLevel = chibakuUnlockedLevel;
                // The impact unlocks only on the first upgrade that reaches level 3, and it also
                // switches on fall mode. Example: 2 to 3 returns the Impact message, while 3 to 4
                // returns the plain level message.
                if (chibakuUnlockedLevel >= 3 && !chibakuImpactUnlocked) {
                    chibakuImpactUnlocked = true;
                    chibakuFallMode = true;
                    return "Chibaku Tensei Lv 3 + Impact";
                }
                return "Chibaku Tensei Lv " + chibakuUnlockedLevel;
            }
            case "eye_tengai_shinsei" -> {
                tengaiUnlockedLevel = Math.min(5, tengaiUnlockedLevel + 1);
                tengaiLevel = tengaiUnlockedLevel;
                return "Tengai Shinsei Lv " + tengaiUnlockedLevel;
            }
            case "uchiha_susanoo_ultimate" -> {
                // setSusanooLevel also zeroes Susanoo XP, so partial progress toward the next
                // level is dropped.
                setSusanooLevel(Math.min(5, susanooLevel + 1));
                return "Susanoo Lv " + susanooLevel;
            }
            // Upgrades the currently selected summoning contract. A blank selection returns a
            // message and changes nothing.
            case "universal_kuchiyose" -> {
                String sel = getSelectedSummon();
                if (sel == null || sel.isBlank()) return "No summon selected";
                SummoningContractType t = SummoningContractType.byId(sel);
                setSummoningContractLevel(t, Math.min(5, getSummoningContractLevel(t) + 1));
                return "Summon Lv " + getSummoningContractLevel(t);
            }
            // Each upgrade adds one to the upkeep reduction count, with no cap in this method;
            // maxAllSkills sets the count to 4.
            case "universal_sennin_mode", "tanri_divine_strength", "weapon_spartan_rage" -> {
                skillUpkeepReduction.merge(id, 1, Integer::sum);
                return "Upkeep reduced";
            }
            case "universal_shadow_clone" -> {
                if (shadowCloneLevel >= MAX_SHADOW_CLONE_LEVEL) return "Shadow Clone already mastered";
                shadowCloneLevel++;
                return "Shadow Clone: " + shadowCloneCount() + " clones";
            }
            // Upgrades follow a count. The first unlocks invisible mode and the fourth unlocks
            // toggle mode; the second, third and fifth onward cut the cooldown by max(10, cooldown
            // / 8). Example: a 400-tick cooldown loses 50 per upgrade, and a missing skill
            // definition is treated as 200, which gives 25.
            case "uchiha_kamui_sl" -> {
                kamuiUpgradeCount++;
                if (kamuiUpgradeCount == 1) {
                    kamuiInvisibleUnlocked = true;
                    return "Kamui: invisible mode unlocked";
                }
                if (kamuiUpgradeCount == 4) {
                    kamuiToggleUnlocked = true;
                    return "Kamui: toggle (on/off) unlocked";
                }
                DnaSkill skillDef = DnaSkillRegistry.byId(id);
                int cd = skillDef == null ? 200 : skillDef.cooldownTicks();
                skillCdReduction.merge(id, Math.max(10, cd / 8), Integer::sum);
                return "Kamui: cooldown reduced";
            }
            // Generic upgrade for any other id, using the same cooldown cut. Example: base 160
            // loses max(10, 20) = 20, while base 40 loses the minimum of 10.
            default -> {
                com.selsania.fantasydna.dna.DnaSkill skillDef = com.selsania.fantasydna.dna.DnaSkillRegistry.byId(id);
                int base = skillDef == null ? 200 : skillDef.cooldownTicks();
                skillCdReduction.merge(id, Math.max(10, base / 8), Integer::sum);
                return "Cooldown reduced";
            }
        }
    }

    /**
     * Scalable jutsu and the three Rinnegan techniques can be upgraded only below level 5. Every
     * other id always reports true, including a mastered shadow clone, for which upgradeSkill then
     * only returns a message.
     */
    public boolean canUpgradeSkill(String id) {
        if (com.selsania.fantasydna.dna.JutsuBalance.scalable(id)) {
            return getJutsuLevel(id) < 5;
        }
        return switch (id) {
            case "eye_shinra_tensei" -> shinraUnlockedLevel < 5;
            case "eye_chibaku_tensei" -> chibakuUnlockedLevel < 5;
            case "eye_tengai_shinsei" -> tengaiUnlockedLevel < 5;
            default -> true;
        };
    }

    /**
     * The only stages setThirdEye accepts besides NONE.
     */
    public static final List<SharinganStage> THIRD_EYE_CHOICES = List.of(
            SharinganStage.SIX_TOMOE_RINNEGAN, SharinganStage.RINNE_SHARINGAN, SharinganStage.KOKUGAN);

    /**
     * Sennin mana is a separate 0..100 pool that starts full. setSenninModeActive refuses to turn
     * the mode on when this pool is empty.
     */
    public static final int MAX_SENNIN_MANA = 100;
    private int senninMana = MAX_SENNIN_MANA;
    private boolean senninModeActive;
    private boolean tenseiganModeActive;
    private boolean divineAuraActive;
    private boolean spartanRageActive;

    /**
     * Ids of passives the player switched on; a passive is active only when it is also still
     * unlocked.
     */
    private final Set<String> enabledPassives = new java.util.HashSet<>();

    /**
     * Susanoo level runs 1..5 and its form is capped by the level. gedoMazoMask keeps one bit per
     * tail count, with tails n on bit n-1.
     */
    private int susanooLevel = 1;
    private int susanooXp;
    private int selectedSusanooForm = 1;
    private int susanooSize = 2;
    private int jinchurikiTailCount = 1;
    private int gedoMazoMask;

    public int getSusanooLevel() { return susanooLevel; }
    public int getSusanooXp() { return susanooXp; }

    /**
     * XP needed to leave the current level: 10, 25, 50 and 100 for levels 1 to 4, and 0 at level
     * 5.
     */
    public int susanooXpForNextLevel() {
        if (susanooLevel >= 5) {
            return 0;
        }
        return switch (susanooLevel) {
            case 1 -> 10;
            case 2 -> 25;
            case 3 -> 50;
            default -> 100;
        };
    }

    public int susanooXpRemaining() {
        return Math.max(0, susanooXpForNextLevel() - susanooXp);
    }

    public void setSusanooLevel(int value) {
        susanooLevel = Math.max(1, Math.min(5, value));
        susanooXp = 0;
    }

    /**
     * Capped on read as well, so a form chosen before the level was lowered never exceeds the
     * current level.
     */
    public int getSelectedSusanooForm() {
        return Math.min(selectedSusanooForm, susanooLevel);
    }

    public void setSelectedSusanooForm(int value) {
        selectedSusanooForm = Math.max(1, Math.min(susanooLevel, value));
    }

    public int getSusanooSize() { return susanooSize; }
    public void setSusanooSize(int value) { susanooSize = Math.max(1, Math.min(3, value)); }

    /**
     * Adds XP and can climb several levels in one call; it returns whether any level was gained.
     * Example: level 1 with 0 XP plus 40 gives 30 at level 2, then 5 at level 3, where 5 < 50
     * stops the loop and true is returned. At level 5 the XP is zeroed.
     */
    public boolean addSusanooXp(int amount) {
        if (amount <= 0 || susanooLevel >= 5) {
            return false;
        }
        susanooXp += amount;
        boolean up = false;
        while (susanooLevel < 5 && susanooXp >= susanooXpForNextLevel()) {
            susanooXp -= susanooXpForNextLevel();
            susanooLevel++;
            up = true;
        }
        if (susanooLevel >= 5) {
            susanooXp = 0;
        }
        return up;
    }

    public int getGedoMazoMask() { return gedoMazoMask; }
    /**
     * Only the low ten bits are kept, one for each tail count from 1 to 10.
     */
    public void setGedoMazoMask(int mask) { gedoMazoMask = mask & 0b1111111111; }

    public void addToGedoMazo(int tails) {
        // Tail counts outside 1..10 are ignored, which keeps the shift within the ten-bit range.
        if (tails >= 1 && tails <= 10) gedoMazoMask |= 1 << (tails - 1);
    }

    public void removeFromGedoMazo(int tails) {
        if (tails >= 1 && tails <= 10) gedoMazoMask &= ~(1 << (tails - 1));
    }

    /**
     * Checks only the low nine bits, so the bit for tail count 10 does not affect the result.
     */
    public boolean gedoMazoHoldsAllNine() {
        return (gedoMazoMask & 0b111111111) == 0b111111111;
    }
    /**
     * mutantScale returns to 1 when mutantSizeTicks counts down to zero in tickSkillCooldowns.
     */
    private float mutantScale = 1.0f;
    private int mutantSizeTicks;
    /**
     * A captured form is either an entity id or a player name and UUID; each capture method clears
     * the other kind.
     */
    private String capturedEntityId = "";
    private String capturedPlayerName = "";
    private String capturedPlayerUuid = "";
    private int shapeshiftTicks;
    /**
     * Separate progression that setDna never resets. Each level-up in addPermanentXp adds 2 to the
     * base health bonus and 10 to the base mana bonus.
     */
    private int permanentLevel = 1;
    private int permanentXp;
    public static final int MAX_PRECISION = 100;

    /**
     * Starts at 5; setMangekyoType clamps to 1..5, while loadNBT stores the saved value unclamped.
     */
    private int mangekyoType = 5;

    public static final String[] MANGEKYO_NAMES = {"Sasuke", "Obito", "Madara", "Shisui", "Itachi"};

    /**
     * DEFAULT_EYE_IDS and DEFAULT_EYE_NAMES run in parallel by index, and defaultEyeType is
     * clamped to a valid index of DEFAULT_EYE_IDS.
     */
    public static final String[] DEFAULT_EYE_IDS = {"iris_normal", "iris_blue", "iris_brown", "iris_green"};

    public static final String[] DEFAULT_EYE_NAMES = {"Siyah", "Mavi", "Kahverengi", "Yesil"};

    private int defaultEyeType;
    /**
     * One bit per sealed tail count, with tails n on bit n-1.
     */
    private int sealedBijuuMask;
    /**
     * May point at an unsealed count; getSelectedBijuu then falls back to the highest sealed one.
     */
    private int selectedBijuu = 1;
    private int jinchurikiLevel = 1;
    private int jinchurikiXp;
    private boolean jinchurikiActive;
    /**
     * A stored CHAKRA form is reported as CLOAK whenever it is not available for the selected
     * beast and level.
     */
    private JinchurikiForm jinchurikiForm = JinchurikiForm.CLOAK;
    /**
     * Weapon keys such as MJOLNIR whose bind methods refuse to rebind until allowRebind clears
     * them.
     */
    private final Set<String> brokenBonds = new HashSet<>();
    /**
     * Queue of skill ids granted by syncClanSkillGrants, emptied by drainRecentlyLearned.
     */
    private final List<String> recentlyLearned = new ArrayList<>();

    private final Set<String> unlockedSkills = new HashSet<>();
    private final Set<String> edoKills = new HashSet<>();
    private final Map<String, Integer> skillCooldowns = new HashMap<>();
    private final Map<String, Integer> summoningContractLevels = new HashMap<>();
    private final Map<String, Integer> summoningContractXp = new HashMap<>();
    private final Set<String> unlockedSageModes = new HashSet<>();
    /**
     * Five slots where "" marks an empty slot; setLoadoutSkill refuses null, so shown code never
     * stores null here.
     */
    private final String[] loadout = new String[]{"", "", "", "", ""};
    private String selectedEdoSummon = "";
    /**
     * -1 means no bonded animal; setDna restores this value.
     */
    private int bondedAnimalId = -1;
    private String selectedSummon = "";

    public int getSealedBijuuMask() {
        return sealedBijuuMask;
    }

    /**
     * Tests the bit for the given tail count.
     */
    public boolean hasBijuu(int tails) {
        return (sealedBijuuMask & (1 << (tails - 1))) != 0;
    }

    /**
     * Sealing also selects the new beast when the current selection is not sealed. Example: with
     * nothing sealed and the default selection 1, sealing 9 selects 9.
     */
    public void sealBijuu(int tails) {
        if (tails < 1 || tails > 10) {
            return;
        }
        sealedBijuuMask |= 1 << (tails - 1);
        if (!hasBijuu(selectedBijuu)) {
            selectedBijuu = tails;
        }
    }

    /**
     * After a release the selection falls back to the highest beast still sealed, or to 0 when
     * none remain.
     */
    public void releaseBijuu(int tails) {
        sealedBijuuMask &= ~(1 << (tails - 1));
        if (!hasBijuu(selectedBijuu)) {
            selectedBijuu = highestBijuu();
        }
    }

    /**
     * Scans from 10 down to 1 and returns the first sealed count, or 0 when nothing is sealed.
     */
    public int highestBijuu() {
        for (int i = 10; i >= 1; i--) {
            if (hasBijuu(i)) {
                return i;
            }
        }
        return 0;
    }

    public int getSelectedBijuu() {
        return hasBijuu(selectedBijuu) ? selectedBijuu : highestBijuu();
    }

    /**
     * Unsealed counts are ignored. Switching beasts can make the CHAKRA form unavailable, in which
     * case the stored form drops to CLOAK.
     */
    public void setSelectedBijuu(int tails) {
        if (!hasBijuu(tails)) {
            return;
        }
        selectedBijuu = tails;
        if (jinchurikiForm == JinchurikiForm.CHAKRA && !jinchurikiForm.available(tails, jinchurikiLevel)) {
            jinchurikiForm = JinchurikiForm.CLOAK;
        }
    }

    public int getJinchurikiLevel() { return jinchurikiLevel; }
    public int getJinchurikiXp() { return jinchurikiXp; }

    /**
     * Needs 100 times the current level: 100, 200, 300 and 400 for levels 1 to 4, and 0 at level
     * 5.
     */
    public int jinchurikiXpForNextLevel() {
        return jinchurikiLevel >= 5 ? 0 : jinchurikiLevel * 100;
    }

    public int jinchurikiXpRemaining() {
        return jinchurikiLevel >= 5 ? 0 : Math.max(0, jinchurikiXpForNextLevel() - jinchurikiXp);
    }

    public void setJinchurikiLevel(int level) {
        jinchurikiLevel = Math.max(1, Math.min(5, level));
        jinchurikiXp = 0;
    }

    /**
     * Can climb several levels in one call. Example: level 1 plus 350 XP gives 250 at level 2,
     * then 50 at level 3, where 50 < 300 stops the loop and true is returned.
     */
    public boolean addJinchurikiXp(int amount) {
        if (amount <= 0 || jinchurikiLevel >= 5) {
            return false;
        }
        jinchurikiXp += amount;
        boolean up = false;
        while (jinchurikiLevel < 5 && jinchurikiXp >= jinchurikiXpForNextLevel()) {
            jinchurikiXp -= jinchurikiXpForNextLevel();
            jinchurikiLevel++;
            up = true;
        }
        if (jinchurikiLevel >= 5) {
            jinchurikiXp = 0;
        }
        return up;
    }

    public boolean isJinchurikiActive() { return jinchurikiActive; }

    /**
     * Cannot be switched on with nothing sealed.
     */
    public void setJinchurikiActive(boolean active) {
        jinchurikiActive = active && sealedBijuuMask != 0;
    }

    /**
     * Availability is checked again on every read, because the selection and the level can change
     * after the form was set.
     */
    public JinchurikiForm getJinchurikiForm() {
        if (jinchurikiForm == JinchurikiForm.CHAKRA && !jinchurikiForm.available(getSelectedBijuu(), jinchurikiLevel)) {
            return JinchurikiForm.CLOAK;
        }
        return jinchurikiForm;
    }

    public void setJinchurikiForm(JinchurikiForm form) {
        jinchurikiForm = form == null ? JinchurikiForm.CLOAK : form;
        if (jinchurikiForm == JinchurikiForm.CHAKRA && !jinchurikiForm.available(getSelectedBijuu(), jinchurikiLevel)) {
            jinchurikiForm = JinchurikiForm.CLOAK;
        }
    }

    /**
     * Taken from the selected beast and lifted to at least 1, so it is 1 even with nothing sealed.
     */
    public int getJinchurikiTailCount() {
        return Math.max(1, getSelectedBijuu());
    }

    /**
     * With nothing sealed the upper bound is 0, so the stored count becomes 1.
     */
    public void setJinchurikiTailCount(int count) {
        jinchurikiTailCount = Math.max(1, Math.min(getSelectedBijuu(), count));
    }

    public DnaType getDna() {
        return dna;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Reports the leading trait's ladder XP; with no traits leadingTrait is null and the result is
     * 0.
     */
    public int getXp() {
        return getXp(leadingTrait());
    }

    /**
     * Returns the trait with the highest level, or null with no traits. Because the comparison is
     * strict, a tie keeps the trait that comes first in enum order.
     */
    public DnaTrait leadingTrait() {
        DnaTrait best = null;
        for (DnaTrait trait : traits) {
            if (best == null || getLevel(trait) > getLevel(best)) {
                best = trait;
            }
        }
        return best;
    }

    public int getEnergy() {
        return energy;
    }

    public int getMana() {
        return energy;
    }

    /**
     * 100 plus base bonus plus beast bonus, doubled in sennin mode. Example: base bonus 20 and an
     * active three-tail cloak (60) give 180, or 360 in sennin mode.
     */
    public int getMaxMana() {
        int base = 100 + baseManaBonus + bijuuManaBonus();
        if (senninModeActive) base *= 2;
        return base;
    }

    /**
     * 20 per tail plus 60 in BIJUU form, counted only while jinchuriki mode is active. It reads
     * the stored form field directly. Example: nine tails in BIJUU form give 180 + 60 = 240.
     */
    public int bijuuManaBonus() {
        if (!jinchurikiActive) {
            return 0;
        }
        int tails = Math.max(1, Math.min(10, getJinchurikiTailCount()));
        int formBonus = jinchurikiForm == JinchurikiForm.BIJUU ? 60 : 0;
        return 20 * tails + formBonus;
    }

    /**
     * Adds 6 for sennin mode, and for jinchuriki mode adds 2 plus half the tails (integer
     * division) plus 4 in BIJUU form; with both active the sum is doubled. Example: sennin with
     * nine tails in BIJUU form gives 6 + 2 + 4 + 4 = 16, doubled to 32.
     */
    public int manaRegenBonus() {
        int bonus = 0;
        if (senninModeActive) {
            bonus += 6;
        }
        if (jinchurikiActive) {
            int tails = Math.max(1, Math.min(10, getJinchurikiTailCount()));
            bonus += 2 + (tails / 2);
            if (jinchurikiForm == JinchurikiForm.BIJUU) {
                bonus += 4;
            }
        }
        if (senninModeActive && jinchurikiActive) {
            bonus *= 2;
        }
        return bonus;
    }

    public int getBaseHealthBonus() {
        return baseHealthBonus;
    }

    public boolean canUseThirdEye() {
        return jinchurikiLevel >= 5;
    }

    public SharinganStage getThirdEye() {
        return canUseThirdEye() ? thirdEye : SharinganStage.NONE;
    }

    /**
     * null or NONE always succeeds and also closes the eye. Any other stage needs jinchuriki level
     * 5 and must be one of THIRD_EYE_CHOICES. Choosing KOKUGAN also unlocks its two skills.
     */
    public boolean setThirdEye(SharinganStage stage) {
        if (stage == null || stage == SharinganStage.NONE) {
            thirdEye = SharinganStage.NONE;
            thirdEyeOpen = 0f;
            return true;
        }
        if (!canUseThirdEye() || !THIRD_EYE_CHOICES.contains(stage)) {
            return false;
        }
        this.thirdEye = stage;
        if (stage == SharinganStage.KOKUGAN) {
            unlockSkill("kokugan_cube_prison");
            unlockSkill("kokugan_cube_barrage");
        }
        return true;
    }

    public boolean isThirdEyeRed() {
        return thirdEyeRed;
    }

    public void setThirdEyeRed(boolean value) {
        this.thirdEyeRed = value;
    }

    public float getThirdEyeOpen() {
        return thirdEyeOpen;
    }

    public void setThirdEyeOpen(float value) {
        this.thirdEyeOpen = Math.max(0f, Math.min(1f, value));
    }

    public boolean isEyePowerActive() {
        return eyePowerActive;
    }

    public boolean isMjolnirFlightActive() {
        return mjolnirFlightActive;
    }

    public boolean isMjolnirBound() {
        return mjolnirBound;
    }

    public boolean isStormbreakerBound() {
        return stormbreakerBound;
    }

    public boolean isLeviathanAxeBound() {
        return leviathanAxeBound;
    }

    public boolean isPoseidonTridentBound() {
        return poseidonTridentBound;
    }

    /**
     * Unlike the other bind methods, this one does not check brokenBonds; binding removes any
     * broken mark for the trident. It returns false when the trident is already bound.
     */
    public boolean bindPoseidonTrident() {
        if (poseidonTridentBound) return false;
        poseidonTridentBound = true;
        brokenBonds.remove("POSEIDON_TRIDENT");
        return true;
    }

    /**
     * Reads mjolnirBound, which bindThunder sets for any thunder item path.
     */
    public boolean hasThunderWeaponBound() {
        return mjolnirBound;
    }

    public boolean hasAnyDivineWeaponBound() {
        return mjolnirBound || leviathanAxeBound;
    }

    public SharinganStage getEyeStage() {
        return eyeStage;
    }

    public SharinganStage getLeftEye() {
        return leftEye;
    }

    public SharinganStage getRightEye() {
        return rightEye;
    }

    /**
     * Blind when the flag is set or the blindness value reaches 100.
     */
    public boolean isLeftEyeBlind() {
        return leftEyeBlind || leftEyeBlindness >= 100;
    }

    public boolean isRightEyeBlind() {
        return rightEyeBlind || rightEyeBlindness >= 100;
    }

    /**
     * A blind flag lifts the reported value to 100, so the blindness that saveNBT writes agrees
     * with the flag.
     */
    public int getLeftEyeBlindness() {
        return Math.max(leftEyeBlind ? 100 : 0, leftEyeBlindness);
    }

    public int getRightEyeBlindness() {
        return Math.max(rightEyeBlind ? 100 : 0, rightEyeBlindness);
    }

    public int getMangekyoUses() {
        return mangekyoUses;
    }

    public int getKamuiSlipTicks() {
        return kamuiSlipTicks;
    }

    public int getGenjutsuNullTicks() {
        return genjutsuNullTicks;
    }

    public int getKotoamatsukamiTicks() {
        return kotoamatsukamiTicks;
    }

    public SharinganStage getSharingan() {
        return eyeStage;
    }

    /**
     * Returns an immutable copy, so callers cannot change the set through the result.
     */
    public Set<String> getUnlockedSkills() {
        return Set.copyOf(unlockedSkills);
    }

    public boolean hasUnlockedSkill(String skillId) {
        return unlockedSkills.contains(skillId);
    }

    public Set<String> getEdoKills() {
        return Set.copyOf(edoKills);
    }

    /**
     * Blank ids are ignored. The first recorded kill becomes the selection when nothing is
     * selected yet.
     */
    public void recordEdoKill(String entityId) {
        if (entityId == null || entityId.isBlank()) {
            return;
        }
        edoKills.add(entityId);
        if (selectedEdoSummon.isBlank()) {
            selectedEdoSummon = entityId;
        }
    }

    public boolean canEdoSummon(String entityId) {
        return entityId != null && edoKills.contains(entityId);
    }

    /**
     * Picks the kill with the highest edoPriority, or "" when there are none. Ties fall to
     * whichever the HashSet stream meets first.
     */
    public String bestEdoSummon() {
        return edoKills.stream()
                .max(java.util.Comparator.comparingInt(PlayerDna::edoPriority))
                .orElse("");
    }

    /**
     * A blank selection, or one no longer among the kills, falls back to the best candidate.
     */
    public String getSelectedEdoSummon() {
        if (!selectedEdoSummon.isBlank() && edoKills.contains(selectedEdoSummon)) {
            return selectedEdoSummon;
        }
        return bestEdoSummon();
    }

    /**
     * An unknown id clears the selection, and the getter then falls back to bestEdoSummon.
     */
    public void setSelectedEdoSummon(String entityId) {
        this.selectedEdoSummon = canEdoSummon(entityId) ? entityId : "";
    }

    /**
     * Indexes outside 0..4 return "" rather than throwing.
     */
    public String getLoadoutSkill(int slot) {
        return slot >= 0 && slot < LOADOUT_SIZE ? loadout[slot] : "";
    }

    public String[] getLoadout() {
        return Arrays.copyOf(loadout, loadout.length);
    }

    public Map<String, Integer> getSkillCooldowns() {
        return Map.copyOf(skillCooldowns);
    }

    public int getSkillCooldown(String skillId) {
        return skillCooldowns.getOrDefault(skillId, 0);
    }

    public boolean isSkillOnCooldown(String skillId) {
        return getSkillCooldown(skillId) > 0;
    }

    /**
     * Blank ids are ignored. Zero or negative ticks remove the entry, so the map only ever holds
     * cooldowns that are still running.
     */
    public void setSkillCooldown(String skillId, int ticks) {
        if (skillId == null || skillId.isBlank()) {
            return;
        }
        if (ticks <= 0) {
            skillCooldowns.remove(skillId);
        } else {
            skillCooldowns.put(skillId, ticks);
        }
    }

    /**
     * Must run once per game tick, because every timer here counts in ticks. It decrements each
     * cooldown, drops entries that reach zero, then counts down each timed effect without going
     * below zero.
     */
    public void tickSkillCooldowns() {
        skillCooldowns.replaceAll((skill, ticks) -> Math.max(0, ticks - 1));
        skillCooldowns.entrySet().removeIf(entry -> entry.getValue() <= 0);
        if (kamuiSlipTicks > 0) {
            kamuiSlipTicks--;
        }
        // The pre-decrement inside the condition resets the scale only on the tick the counter
        // reaches zero; a size set with 0 ticks is never reset here.
        if (mutantSizeTicks > 0 && --mutantSizeTicks == 0) {
            mutantScale = 1.0f;
        }
        // When shapeshiftTicks runs out the captured form stays stored, so startShapeshift can
        // reuse it.
        if (shapeshiftTicks > 0) {
            shapeshiftTicks--;
        }
        if (genjutsuNullTicks > 0) {
            genjutsuNullTicks--;
        }
        if (kotoamatsukamiTicks > 0) {
            kotoamatsukamiTicks--;
        }
        if (rotationRecoveryTicks > 0) {
            rotationRecoveryTicks--;
        }
        if (eyeStrainTicks > 0) {
            eyeStrainTicks--;
        }
        if (exhaustedTicks > 0) {
            exhaustedTicks--;
        }
    }

    public int getBondedAnimalId() {
        return bondedAnimalId;
    }

    /**
     * A contract exists when its level is above zero; setSummoningContractLevel with 0 removes it.
     */
    public boolean hasSummoningContract(SummoningContractType type) {
        return getSummoningContractLevel(type) > 0;
    }

    public int getSummoningContractLevel(SummoningContractType type) {
        return summoningContractLevels.getOrDefault(type.id(), 0);
    }

    public int getSummoningContractXp(SummoningContractType type) {
        return summoningContractXp.getOrDefault(type.id(), 0);
    }

    /**
     * Needs 120 + (level - 1) * 140: 120, 260, 400 and 540 for levels 1 to 4, and 0 at level 5.
     * With no contract the level is 0 and max(0, -1) gives 120.
     */
    public int summoningXpForNextLevel(SummoningContractType type) {
        int contractLevel = getSummoningContractLevel(type);
        return contractLevel >= 5 ? 0 : 120 + Math.max(0, contractLevel - 1) * 140;
    }

    /**
     * Refuses a contract already held. A new contract starts at level 1 with 0 XP and becomes the
     * selection when none is set.
     */
    public boolean signSummoningContract(SummoningContractType type) {
        if (hasSummoningContract(type)) {
            return false;
        }
        summoningContractLevels.put(type.id(), 1);
        summoningContractXp.put(type.id(), 0);
        if (selectedSummon.isBlank()) {
            selectedSummon = type.id();
        }
        return true;
    }

    /**
     * Uses the same threshold formula as summoningXpForNextLevel and may climb several levels at
     * once. Example: level 1 with 50 XP plus 400 gives 450, then 330 at level 2, then 70 at level
     * 3, where 70 < 400 stops the loop and true is returned.
     */
    public boolean addSummoningContractXp(SummoningContractType type, int amount) {
        if (amount <= 0 || !hasSummoningContract(type)) {
            return false;
        }
        int oldLevel = getSummoningContractLevel(type);
        int contractLevel = oldLevel;
        int contractXp = getSummoningContractXp(type) + amount;
        while (contractLevel < 5) {
            int needed = 120 + Math.max(0, contractLevel - 1) * 140;
            if (contractXp < needed) {
                break;
            }
            contractXp -= needed;
            contractLevel++;
        }
        summoningContractLevels.put(type.id(), contractLevel);
        summoningContractXp.put(type.id(), contractLevel >= 5 ? 0 : contractXp);
        return contractLevel > oldLevel;
    }

    /**
     * Level 0 removes the contract together with its XP, its sage mode and the selection if it was
     * selected. Any positive level stores that level with 0 XP and selects the contract when
     * nothing is selected.
     */
    public void setSummoningContractLevel(SummoningContractType type, int value) {
        int contractLevel = Math.max(0, Math.min(5, value));
        if (contractLevel == 0) {
            summoningContractLevels.remove(type.id());
            summoningContractXp.remove(type.id());
            unlockedSageModes.remove(type.id());
            if (selectedSummon.equals(type.id())) {
                selectedSummon = "";
            }
        } else {
            summoningContractLevels.put(type.id(), contractLevel);
            summoningContractXp.put(type.id(), 0);
            if (selectedSummon.isBlank()) {
                selectedSummon = type.id();
            }
        }
    }

    /**
     * Needs a level 5 contract. Set.add returns false for a sage mode already unlocked, so
     * repeated calls report false. Each unlock grants the sennin skill, and WOOD_GOLEM also grants
     * its own skill.
     */
    public boolean unlockSageMode(SummoningContractType type) {
        if (getSummoningContractLevel(type) < 5 || !unlockedSageModes.add(type.id())) {
            return false;
        }
        unlockSkill("universal_sennin_mode");
        if (type == SummoningContractType.WOOD_GOLEM) {
            unlockSkill("sage_shinsu_senju");
        }
        return true;
    }

    public boolean hasSageMode(SummoningContractType type) {
        return unlockedSageModes.contains(type.id());
    }

    public boolean hasAnySageMode() {
        return !unlockedSageModes.isEmpty();
    }

    public int getSenninMana() {
        return senninMana;
    }

    public int getMaxSenninMana() {
        return MAX_SENNIN_MANA;
    }

    public void setSenninMana(int value) {
        senninMana = Math.max(0, Math.min(MAX_SENNIN_MANA, value));
    }

    /**
     * All or nothing: when the pool is too small nothing is taken and false is returned.
     */
    public boolean consumeSenninMana(int amount) {
        if (senninMana < amount) {
            return false;
        }
        senninMana -= amount;
        return true;
    }

    public void addSenninMana(int amount) {
        setSenninMana(senninMana + amount);
    }

    public boolean isSenninModeActive() {
        return senninModeActive;
    }

    /**
     * Turns on only with some sage mode unlocked and sennin mana above zero; those conditions are
     * not checked again after that.
     */
    public void setSenninModeActive(boolean value) {
        this.senninModeActive = value && hasAnySageMode() && senninMana > 0;
    }

    public boolean isTenseiganModeActive() {
        return tenseiganModeActive;
    }

    public void setTenseiganModeActive(boolean value) {
        this.tenseiganModeActive = value;
    }

    public boolean isDivineAuraActive() {
        return divineAuraActive;
    }

    public void setDivineAuraActive(boolean value) {
        this.divineAuraActive = value;
    }

    /**
     * Needs both the unlock and the enabled flag; an enabled id stays in the set after its skill
     * is locked, but it then no longer counts as active.
     */
    public boolean isPassiveActive(com.selsania.fantasydna.dna.PassiveAbility passive) {
        return hasUnlockedSkill(passive.id()) && enabledPassives.contains(passive.id());
    }

    public boolean isPassiveEnabled(com.selsania.fantasydna.dna.PassiveAbility passive) {
        return enabledPassives.contains(passive.id());
    }

    /**
     * Returns the new state: false when the passive is locked or was on and is now switched off,
     * true when it was switched on.
     */
    public boolean togglePassive(com.selsania.fantasydna.dna.PassiveAbility passive) {
        if (!hasUnlockedSkill(passive.id())) {
            return false;
        }
        if (enabledPassives.remove(passive.id())) {
            return false;
        }
        enabledPassives.add(passive.id());
        return true;
    }

    public boolean isSpartanRageActive() {
        return spartanRageActive;
    }

    public void setSpartanRageActive(boolean value) {
        this.spartanRageActive = value;
    }

    public String getSelectedSummon() {
        return selectedSummon;
    }

    /**
     * Ignored for a contract that is not signed.
     */
    public void setSelectedSummon(SummoningContractType type) {
        if (hasSummoningContract(type)) {
            this.selectedSummon = type.id();
        }
    }

    /**
     * Changes the DNA type. Progress is reset unless preserveProgress is true and the type is
     * unchanged: energy is refilled and unlocked skills, cooldowns and the loadout are cleared.
     * Traits are always rebuilt from the type, and eyes, eye power, Mjolnir flight and the bonded
     * animal always reset. A null type counts as NONE.
     */
    public void setDna(DnaType newDna, boolean preserveProgress) {
        DnaType normalized = newDna == null ? DnaType.NONE : newDna;
        boolean changedPrimary = dna != normalized;
        if (!preserveProgress || changedPrimary) {
            level = normalized == DnaType.NONE ? 0 : 1;
            xp = 0;
            // Refilled to the current cap, which depends on base bonus and beast state, not on the
            // new DNA.
            energy = getMaxMana();
            unlockedSkills.clear();
            skillCooldowns.clear();
            Arrays.fill(loadout, "");
        }
        dna = normalized;
        traits.clear();
        traits.addAll(DnaTrait.fromLegacy(normalized));
        // Ladders of traits shared by the old and new type survive, so the cached level set above
        // is replaced by refreshLevelCache whenever any trait remains.
        traitLevel.keySet().retainAll(traits);
        traitXp.keySet().retainAll(traits);
        for (DnaTrait trait : traits) {
            traitLevel.putIfAbsent(trait, 1);
            traitXp.putIfAbsent(trait, 0);
        }
        refreshLevelCache();
        eyePowerActive = false;
        mjolnirFlightActive = false;
        bondedAnimalId = -1;
        // The first matching branch wins, so Uchiha eyes take priority over Hyuga, Chinoike and
        // Witcher eyes when several traits are held. Only the Uchiha branch also clears blindness
        // and the mangekyo use count.
        if (hasUchihaDna()) {
            eyeStage = SharinganStage.TOMOE_1;
            leftEye = SharinganStage.TOMOE_1;
            rightEye = SharinganStage.TOMOE_1;
            leftEyeBlind = false; rightEyeBlind = false;
            leftEyeBlindness = 0; rightEyeBlindness = 0;
            mangekyoUses = 0;
        } else if (hasHyugaDna()) {
            eyeStage = SharinganStage.BYAKUGAN;
            leftEye = SharinganStage.BYAKUGAN;
            rightEye = SharinganStage.BYAKUGAN;
        } else if (hasChinoikeDna()) {
            eyeStage = SharinganStage.KETSURGIYAN_BASIC;
            leftEye = SharinganStage.KETSURGIYAN_BASIC;
            rightEye = SharinganStage.KETSURGIYAN_BASIC;
        } else if (hasWitcherDna()) {
            eyeStage = SharinganStage.WITCHER_CAT_EYE;
            leftEye = SharinganStage.WITCHER_CAT_EYE;
            rightEye = SharinganStage.WITCHER_CAT_EYE;
        } else {
            eyeStage = SharinganStage.NONE;
            leftEye = SharinganStage.NONE;
            rightEye = SharinganStage.NONE;
        }
        syncClanSkillGrants();
        // Becoming NONE never opens the skill HUD.
        if (normalized != DnaType.NONE) {
            markPowerAcquired();
        }
    }

    public void setDna(DnaType newDna) {
        setDna(newDna, false);
    }

    /**
     * Goes through setDna, so the permanent level, potion bonuses, summons, sealed beasts and
     * weapon bonds are left unchanged.
     */
    public void reset() {
        setDna(DnaType.NONE, false);
    }

    /**
     * Sets every held trait to the same level, clamped to at least 1, and zeroes each trait's XP.
     * With no traits only the eye update and skill sync run.
     */
    public void setLevel(int value) {
        int target = Math.max(1, Math.min(MAX_LEVEL, value));
        for (DnaTrait trait : traits) {
            traitLevel.put(trait, target);
            traitXp.put(trait, 0);
        }
        refreshLevelCache();
        updateEyeStageFromLevel();
        syncClanSkillGrants();
    }

    /**
     * With no traits nothing is added, not even permanent XP. A positive amount is given in full
     * to every held trait rather than split between them.
     */
    public void addXp(int amount) {
        if (traits.isEmpty()) {
            return;
        }
        if (amount > 0) {
            xp = Math.max(0, xp + amount);
            for (DnaTrait trait : traits) {
                addTraitXp(trait, amount);
            }
        }
        addPermanentXp(amount);
    }

    /**
     * Without a leading trait, meaning no traits, the default threshold of 120 is returned.
     */
    public int xpForNextLevel() {
        DnaTrait leading = leadingTrait();
        return leading == null ? 120 : xpForNextLevel(leading);
    }

    /**
     * Traits not held report 0, and held ones are clamped to 1..MAX_LEVEL.
     */
    public int getLevel(DnaTrait trait) {
        if (trait == null || !traits.contains(trait)) {
            return 0;
        }
        return Math.max(1, Math.min(MAX_LEVEL, traitLevel.getOrDefault(trait, 1)));
    }

    public int getXp(DnaTrait trait) {
        if (trait == null || !traits.contains(trait)) {
            return 0;
        }
        return Math.max(0, traitXp.getOrDefault(trait, 0));
    }

    /**
     * Threshold is round((base + (level - 1) * step) * 2.5). Example: Uchiha at level 2 needs (140
     * + 110) * 2.5 = 625, and Mutant at level 1 needs 250. The level is read straight from
     * traitLevel, and the switches have no default, so adding a DnaTrait constant will not compile
     * until both switches cover it.
     */
    public int xpForNextLevel(DnaTrait trait) {
        if (trait == null) {
            return 120;
        }
        int lvl = Math.max(1, traitLevel.getOrDefault(trait, 1));
        int base = switch (trait) {
            case UCHIHA -> 140;
            case HYUGA -> 120;
            case CHINOIKE -> 130;
            case TANRI -> 160;
            case MUTANT -> 100;
            case WITCHER -> 110;
            case PALADIN -> 125;
            case WIZARD -> 115;
        };
        int step = switch (trait) {
            case UCHIHA -> 110;
            case HYUGA -> 90;
            case CHINOIKE -> 100;
            case TANRI -> 130;
            case MUTANT -> 70;
            case WITCHER -> 80;
            case PALADIN -> 95;
            case WIZARD -> 85;
        };
        return Math.round((base + (lvl - 1) * step) * 2.5f);
    }

    /**
     * At the level cap nothing remains, even if a stale XP value is stored.
     */
    public int xpRemaining(DnaTrait trait) {
        if (getLevel(trait) >= MAX_LEVEL) {
            return 0;
        }
        return Math.max(0, xpForNextLevel(trait) - getXp(trait));
    }

    /**
     * Ignored for traits not held. The XP is zeroed and the eyes and clan skills are re-derived
     * for the new level.
     */
    public void setLevel(DnaTrait trait, int value) {
        if (trait == null || !traits.contains(trait)) {
            return;
        }
        traitLevel.put(trait, Math.max(1, Math.min(MAX_LEVEL, value)));
        traitXp.put(trait, 0);
        refreshLevelCache();
        updateEyeStageFromLevel();
        syncClanSkillGrants();
    }

    /**
     * Adds XP to one trait, climbs as many levels as it pays for, and returns whether any level
     * was gained. Example: Mutant at level 1 with 0 XP plus 700 needs 250, leaving 450 at level 2;
     * then needs 425, leaving 25 at level 3; then 25 < 600 stops the loop. XP is discarded at the
     * cap.
     */
    public boolean addTraitXp(DnaTrait trait, int amount) {
        if (trait == null || !traits.contains(trait) || amount <= 0) {
            return false;
        }
        int lvl = Math.max(1, traitLevel.getOrDefault(trait, 1));
        int have = Math.max(0, traitXp.getOrDefault(trait, 0)) + amount;
        boolean ranked = false;
        while (lvl < MAX_LEVEL) {
            // xpForNextLevel reads the level from traitLevel, so the current loop level is written
            // back first or the threshold would be taken from the old level.
            traitLevel.put(trait, lvl);
            int need = xpForNextLevel(trait);
            if (have < need) {
                break;
            }
            have -= need;
            lvl++;
            ranked = true;
        }
        if (lvl >= MAX_LEVEL) {
            have = 0;
        }
        traitLevel.put(trait, lvl);
        traitXp.put(trait, have);
        refreshLevelCache();
        // Eyes and skill grants are re-derived only after an actual rank-up.
        if (ranked) {
            updateEyeStageFromLevel();
            syncClanSkillGrants();
        }
        return ranked;
    }

    /**
     * Single types return that trait's level, or 0 when it is not held, and NONE or null returns
     * the cached overall level. Combined types return the lowest level among their traits, so a
     * combined skill follows the weakest trait. Example: TANRI 4 and UCHIHA 2 give 2 for
     * TANRI_UCHIHA.
     */
    public int getLevelFor(DnaType skillDna) {
        if (skillDna == null || skillDna == DnaType.NONE) {
            return level;
        }
        return switch (skillDna) {
            case TANRI -> getLevel(DnaTrait.TANRI);
            case UCHIHA -> getLevel(DnaTrait.UCHIHA);
            case HYUGA -> getLevel(DnaTrait.HYUGA);
            case CHINOIKE -> getLevel(DnaTrait.CHINOIKE);
            case MUTANT -> getLevel(DnaTrait.MUTANT);
            case WITCHER -> getLevel(DnaTrait.WITCHER);
            case PALADIN -> getLevel(DnaTrait.PALADIN);
            case WIZARD -> getLevel(DnaTrait.WIZARD);
            case TANRI_UCHIHA -> Math.min(getLevel(DnaTrait.TANRI), getLevel(DnaTrait.UCHIHA));
            case TANRI_HYUGA -> Math.min(getLevel(DnaTrait.TANRI), getLevel(DnaTrait.HYUGA));
            case UCHIHA_HYUGA -> Math.min(getLevel(DnaTrait.UCHIHA), getLevel(DnaTrait.HYUGA));
            case ALL -> Math.min(getLevel(DnaTrait.TANRI),
                    Math.min(getLevel(DnaTrait.UCHIHA), getLevel(DnaTrait.HYUGA)));
            default -> level;
        };
    }

    /**
     * Sets one trait back to level 1 with 0 XP, revokes its clan skills above rank 1 and resets
     * its own eye line. Eyes of other lines are left alone, and eyeStage is recomputed from the
     * remaining eyes.
     */
    public boolean resetTraitProgress(DnaTrait trait) {
        if (trait == null || !traits.contains(trait)) {
            return false;
        }
        traitLevel.put(trait, 1);
        traitXp.put(trait, 0);
        // Skills are revoked before syncClanSkillGrants runs at the end, so only rank-1 skills are
        // granted again.
        com.selsania.fantasydna.dna.ClanSkillLadder.revokeAboveRank(this, trait, 1);
        switch (trait) {
            case UCHIHA -> {
                // isSharingan covers MANGEKYO and EMS, so those revert to TOMOE_1 as well, while
                // Rinnegan-type eyes outside that set keep their stage.
                if (leftEye == SharinganStage.NONE || isSharingan(leftEye)) {
                    leftEye = SharinganStage.TOMOE_1;
                }
                if (rightEye == SharinganStage.NONE || isSharingan(rightEye)) {
                    rightEye = SharinganStage.TOMOE_1;
                }
                mangekyoUses = 0;
                susanooLevel = 1;
                susanooXp = 0;
                selectedSusanooForm = 1;
            }
            case CHINOIKE -> {
                // Ranked Ketsurgiyan eyes revert to the basic stage, except the KETSURGIYAN_RINNE
                // stage, which is kept.
                if (leftEye == SharinganStage.NONE
                        || (ketsurgiyanRank(leftEye) > 0 && leftEye != SharinganStage.KETSURGIYAN_RINNE)) {
                    leftEye = SharinganStage.KETSURGIYAN_BASIC;
                }
                if (rightEye == SharinganStage.NONE
                        || (ketsurgiyanRank(rightEye) > 0 && rightEye != SharinganStage.KETSURGIYAN_RINNE)) {
                    rightEye = SharinganStage.KETSURGIYAN_BASIC;
                }
            }
            case HYUGA -> {
                // Only empty eyes are filled with Byakugan; other eyes keep their stage, and
                // precision is cleared.
                if (leftEye == SharinganStage.NONE) {
                    leftEye = SharinganStage.BYAKUGAN;
                }
                if (rightEye == SharinganStage.NONE) {
                    rightEye = SharinganStage.BYAKUGAN;
                }
                precision = 0;
            }
            default -> {
            }
        }
        refreshLevelCache();
        eyeStage = bestEyeStage();
        syncClanSkillGrants();
        return true;
    }

    /**
     * The highest level among held traits, or 0 with none.
     */
    private void refreshLevelCache() {
        int best = 0;
        for (DnaTrait trait : traits) {
            best = Math.max(best, getLevel(trait));
        }
        level = best;
    }

    /**
     * Returns the queued ids and clears the queue, so each granted skill is reported once.
     */
    public List<String> drainRecentlyLearned() {
        if (recentlyLearned.isEmpty()) {
            return List.of();
        }
        List<String> copy = List.copyOf(recentlyLearned);
        recentlyLearned.clear();
        return copy;
    }

    /**
     * Appends whatever ClanSkillLadder.grantUpTo returns for each held trait; every level or trait
     * change calls this after updating levels.
     */
    public void syncClanSkillGrants() {
        for (DnaTrait trait : traits) {
            recentlyLearned.addAll(
                    com.selsania.fantasydna.dna.ClanSkillLadder.grantUpTo(this, trait));
        }
    }

    public void setEnergy(int value) {
        energy = Math.max(0, Math.min(getMaxMana(), value));
    }

    /**
     * Returns early when the pool is already at or above the cap, so surplus from addTemporaryMana
     * is not clipped by regeneration. Example: cap 100 with energy 130 leaves 130.
     */
    public void regenerateMana(int amount) {
        if (amount <= 0 || energy >= getMaxMana()) {
            return;
        }
        setEnergy(energy + amount);
    }

    /**
     * Zero or negative amounts succeed without spending anything; otherwise it is all or nothing.
     */
    public boolean consumeEnergy(int amount) {
        if (amount <= 0) {
            return true;
        }
        if (energy < amount) {
            return false;
        }
        energy -= amount;
        return true;
    }

    public boolean consumeMana(int amount) {
        return consumeEnergy(amount);
    }

    /**
     * Clamped to the cap by setEnergy; a positive amount never lowers an overfilled pool below the
     * cap.
     */
    public void addMana(int amount) {
        if (amount <= 0) {
            return;
        }
        setEnergy(energy + amount);
    }

    /**
     * Not clamped to the cap, so the pool can exceed getMaxMana until the next setEnergy call.
     */
    public void addTemporaryMana(int amount) {
        if (amount <= 0) {
            return;
        }
        energy = Math.max(0, energy + amount);
    }

    /**
     * Raises the cap and the current mana by the same amount.
     */
    public void addBaseMana(int amount) {
        if (amount <= 0) {
            return;
        }
        baseManaBonus += amount;
        setEnergy(energy + amount);
    }

    public void addBaseHealth(int amount) {
        if (amount <= 0) {
            return;
        }
        baseHealthBonus += amount;
    }

    /**
     * Each potion adds POTION_BONUS and is counted, so resetPotionBonuses can take back exactly
     * that share.
     */
    public void drinkHealthPotion() {
        addBaseHealth(POTION_BONUS);
        healthPotionsDrunk++;
    }

    public void drinkManaPotion() {
        addBaseMana(POTION_BONUS);
        manaPotionsDrunk++;
    }

    public int getHealthPotionsDrunk() {
        return healthPotionsDrunk;
    }

    public int getManaPotionsDrunk() {
        return manaPotionsDrunk;
    }

    public boolean resetPotionBonuses() {
        if (healthPotionsDrunk <= 0 && manaPotionsDrunk <= 0) {
            return false;
        }
        // Only the potion share is removed; bonuses from permanent levels stay. Example: 3 health
        // potions and a bonus of 36 leave 6. Uses POTION_BONUS (10) per potion.
        baseHealthBonus = Math.max(0, baseHealthBonus - (healthPotionsDrunk * POTION_BONUS));
        // The mana side works the same way, using the mana potion count.
        baseManaBonus = Math.max(0, baseManaBonus - (manaPotionsDrunk * POTION_BONUS));
        healthPotionsDrunk = 0;
        manaPotionsDrunk = 0;
        // Energy is clamped again because removing mana potions can lower the cap. Example: cap
        // 150 and energy 150, minus five mana potions, give cap 100 and energy 100.
        setEnergy(Math.min(energy, getMaxMana()));
        return true;
    }

    /**
     * Returns false with no traits.
     */
    public boolean resetCharacterProgress() {
        if (traits.isEmpty()) {
            return false;
        }
        // Iterates over a copy so the loop is not affected by any change to the trait set during a
        // reset.
        for (DnaTrait trait : new ArrayList<>(traits)) {
            resetTraitProgress(trait);
        }
        return true;
    }

    public void setEyePowerActive(boolean value) {
        // Eye power needs Uchiha or Hyuga DNA or any eye that is not NONE; otherwise true is
        // stored as false.
        eyePowerActive = value && (hasUchihaDna() || hasHyugaDna() || leftEye != SharinganStage.NONE || rightEye != SharinganStage.NONE);
    }

    public void setMjolnirFlightActive(boolean value) {
        // Flight needs Tanri DNA and an overall level of at least 5.
        mjolnirFlightActive = value && hasTanriDna() && level >= 5;
    }

    /**
     * Path of the bound thunder item, "" when unbound. loadNBT fills in "mjolnir" when an older
     * save has the bound flag without a path.
     */
    private String boundThunderItem = "";

    public String getBoundThunderItem() { return boundThunderItem; }

    /**
     * Every thunder item shares the MJOLNIR flag and its broken-bond key, so breaking one bond
     * blocks all thunder items until allowRebind("MJOLNIR").
     */
    public void bindThunder(String itemPath) {
        if (brokenBonds.contains("MJOLNIR")) return;
        mjolnirBound = true;
        boundThunderItem = itemPath;
    }

    public void bindMjolnir() { bindThunder("mjolnir"); }

    public void bindStormbreaker() {
        if (brokenBonds.contains("STORMBREAKER")) return;
        stormbreakerBound = true;
    }

    public void bindLeviathanAxe() {
        if (brokenBonds.contains("LEVIATHAN_AXE")) return;
        leviathanAxeBound = true;
    }

    /**
     * Breaks every bound weapon and returns display names for messages. Each broken weapon is
     * marked in brokenBonds, so the bind methods refuse it until allowRebind.
     */
    public java.util.List<String> breakWeaponBonds() {
        java.util.List<String> broken = new java.util.ArrayList<>();
        if (mjolnirBound) {
            broken.add(boundThunderItem.isEmpty() ? "Mjolnir" : boundThunderItem);
            brokenBonds.add("MJOLNIR");
            mjolnirBound = false;
            boundThunderItem = "";
        }
        if (stormbreakerBound) { broken.add("Stormbreaker"); brokenBonds.add("STORMBREAKER"); stormbreakerBound = false; }
        if (leviathanAxeBound) { broken.add("Leviathan"); brokenBonds.add("LEVIATHAN_AXE"); leviathanAxeBound = false; }
        if (poseidonTridentBound) { broken.add("Poseidon Trident"); brokenBonds.add("POSEIDON_TRIDENT"); poseidonTridentBound = false; }
        return broken;
    }

    /**
     * The keys match brokenBonds entries. It returns false for an unknown key or a weapon that is
     * not bound, and unbinding also marks the bond as broken.
     */
    public boolean unbindWeapon(String type) {
        return switch (type) {
            case "MJOLNIR" -> { if (!mjolnirBound) yield false; mjolnirBound = false; boundThunderItem = ""; brokenBonds.add("MJOLNIR"); yield true; }
            case "STORMBREAKER" -> { if (!stormbreakerBound) yield false; stormbreakerBound = false; brokenBonds.add("STORMBREAKER"); yield true; }
            case "LEVIATHAN_AXE" -> { if (!leviathanAxeBound) yield false; leviathanAxeBound = false; brokenBonds.add("LEVIATHAN_AXE"); yield true; }
            case "POSEIDON_TRIDENT" -> { if (!poseidonTridentBound) yield false; poseidonTridentBound = false; brokenBonds.add("POSEIDON_TRIDENT"); yield true; }
            default -> false;
        };
    }

    /**
     * Clears a broken mark so the matching bind method can succeed again.
     */
    public void allowRebind(String weaponType) {
        brokenBonds.remove(weaponType);
    }
    /**
     * Health or mana added by each potion, and removed per potion by resetPotionBonuses.
     */
    public static final int POTION_BONUS = 10;

    public int getPermanentLevel() { return permanentLevel; }
    public int getPermanentXp() { return permanentXp; }
    /**
     * Needs 150 + (level - 1) * 120: 150 to leave level 1, 270 to leave level 2.
     */
    public int permanentXpForNext() { return 150 + (permanentLevel - 1) * 120; }

    /**
     * Can climb several levels at once with no cap. Example: level 1 with 0 XP plus 500 gives 350
     * at level 2, then 80 at level 3, and adds 4 health and 20 mana to the base bonuses.
     */
    public void addPermanentXp(int amount) {
        if (amount <= 0) {
            return;
        }
        permanentXp += amount;
        while (permanentXp >= permanentXpForNext()) {
            permanentXp -= permanentXpForNext();
            permanentLevel++;
            baseHealthBonus += 2;
            baseManaBonus += 10;
        }
    }

    /**
     * Only moves forward: it applies only when the given level is higher, and the bonuses are
     * raised with max, never lowered.
     */
    public void restorePermanentLevel(int level, int xp, int healthBonus, int manaBonus) {
        if (level > permanentLevel) {
            permanentLevel = level;
            permanentXp = xp;
            baseHealthBonus = Math.max(baseHealthBonus, healthBonus);
            baseManaBonus = Math.max(baseManaBonus, manaBonus);
        }
    }

    /**
     * Sets both eyes to the same stage; blindness is left unchanged and KOKUGAN skills are not
     * granted, unlike setEye.
     */
    public void setEyeStage(SharinganStage stage) {
        eyeStage = stage == null ? SharinganStage.NONE : stage;
        leftEye = eyeStage;
        rightEye = eyeStage;
    }

    /**
     * Any slot other than LEFT is treated as the right eye. Setting an eye clears its blindness,
     * and eyeStage is recomputed from both eyes.
     */
    public void setEye(EyeSlot slot, SharinganStage stage) {
        if (slot == EyeSlot.LEFT) {
            leftEye = stage == null ? SharinganStage.NONE : stage;
            leftEyeBlind = false;
            leftEyeBlindness = 0;
        } else {
            rightEye = stage == null ? SharinganStage.NONE : stage;
            rightEyeBlind = false;
            rightEyeBlindness = 0;
        }
        eyeStage = bestEyeStage();
        if (stage == SharinganStage.KOKUGAN) {
            unlockSkill("kokugan_cube_prison");
            unlockSkill("kokugan_cube_barrage");
        }
    }

    /**
     * Blindness is set after setEye has cleared it, and the blind flag follows the 100 threshold.
     * Example: 120 is stored as 100 and marks the eye blind.
     */
    public void setEye(EyeSlot slot, SharinganStage stage, int blindness) {
        setEye(slot, stage);
        if (slot == EyeSlot.LEFT) {
            leftEyeBlindness = Math.max(0, Math.min(100, blindness));
            leftEyeBlind = leftEyeBlindness >= 100;
        } else {
            rightEyeBlindness = Math.max(0, Math.min(100, blindness));
            rightEyeBlind = rightEyeBlindness >= 100;
        }
        eyeStage = bestEyeStage();
    }

    /**
     * Blind eyes never match, and the third eye is not considered.
     */
    private boolean eitherEyeIs(SharinganStage... stages) {
        for (SharinganStage s : stages) {
            if ((leftEye == s && !isLeftEyeBlind()) || (rightEye == s && !isRightEyeBlind())) return true;
        }
        return false;
    }

    /**
     * The third eye is consulted only when includeThird is true and getThirdEye allows it.
     */
    private boolean anyEyeIs(boolean includeThird, SharinganStage... stages) {
        if (eitherEyeIs(stages)) return true;
        if (!includeThird) return false;
        SharinganStage third = getThirdEye();
        if (third == SharinganStage.NONE) return false;
        for (SharinganStage s : stages) {
            if (third == s) return true;
        }
        return false;
    }

    /**
     * An exact stage match on a seeing left or right eye; higher stages and the third eye do not
     * count.
     */
    public boolean hasEyeExactly(SharinganStage stage) {
        return eitherEyeIs(stage);
    }

    public boolean hasEye(SharinganStage stage) {
        return hasEye(stage, true);
    }

    /**
     * Higher stages satisfy lower ones. Byakugan is met by Jogan or Tenseigan, and Rinnegan by its
     * variants. Sharingan stages compare by rank, so asking for TOMOE_2 (rank 2) with a seeing
     * MANGEKYO eye (rank 4) gives true. Ketsurgiyan stages compare the best seeing rank. The
     * explicit MANGEKYO branch comes before the rank check, so only the listed stages meet it.
     */
    private boolean hasEye(SharinganStage stage, boolean includeThird) {
        if (stage == SharinganStage.SIX_TOMOE_RINNEGAN) {
            return anyEyeIs(includeThird, SharinganStage.SIX_TOMOE_RINNEGAN, SharinganStage.RINNE_SHARINGAN);
        }
        if (stage == SharinganStage.BYAKUGAN) {
            return anyEyeIs(includeThird, SharinganStage.BYAKUGAN, SharinganStage.JOGAN, SharinganStage.TENSEIGAN);
        }
        if (stage == SharinganStage.JOGAN) {
            return anyEyeIs(includeThird, SharinganStage.JOGAN, SharinganStage.TENSEIGAN);
        }
        if (stage == SharinganStage.RINNEGAN) {
            return anyEyeIs(includeThird, SharinganStage.RINNEGAN, SharinganStage.SIX_TOMOE_RINNEGAN,
                    SharinganStage.RINNE_SHARINGAN, SharinganStage.KETSURGIYAN_RINNE);
        }
        if (stage == SharinganStage.MANGEKYO) {
            return anyEyeIs(includeThird, SharinganStage.MANGEKYO, SharinganStage.EMS,
                    SharinganStage.SIX_TOMOE_RINNEGAN, SharinganStage.RINNE_SHARINGAN);
        }
        if (isSharingan(stage)) {
            int want = sharinganRank(stage);
            if (!isLeftEyeBlind() && sharinganRank(leftEye) >= want) return true;
            if (!isRightEyeBlind() && sharinganRank(rightEye) >= want) return true;
            return includeThird && sharinganRank(getThirdEye()) >= want;
        }
        if (ketsurgiyanRank(stage) > 0) {
            int best = ketsurgiyanRank();
            if (includeThird) best = Math.max(best, ketsurgiyanRank(getThirdEye()));
            return best >= ketsurgiyanRank(stage);
        }
        return anyEyeIs(includeThird, stage);
    }

    public boolean isEyeRed(EyeSlot slot) {
        return slot == EyeSlot.LEFT ? leftEyeRed : rightEyeRed;
    }

    public void setEyeRed(EyeSlot slot, boolean red) {
        if (slot == EyeSlot.LEFT) leftEyeRed = red; else rightEyeRed = red;
    }

    /**
     * Precision needs Hyuga DNA or an exact Byakugan-line eye on a seeing left or right eye.
     */
    public boolean hasPrecisionAccess() {
        return hasHyugaDna() || hasEyeExactly(SharinganStage.BYAKUGAN) || hasEyeExactly(SharinganStage.JOGAN)
                || hasEyeExactly(SharinganStage.TENSEIGAN);
    }

    public int getPrecision() { return precision; }

    public void setPrecision(int value) {
        precision = Math.max(0, Math.min(MAX_PRECISION, value));
    }

    public void addPrecision(int amount) {
        setPrecision(precision + amount);
        // Only gains reset the idle counter; spending precision leaves it running.
        if (amount > 0) precisionIdleTicks = 0;
    }

    public int getPrecisionIdleTicks() { return precisionIdleTicks; }

    public void setPrecisionIdleTicks(int value) { precisionIdleTicks = Math.max(0, value); }

    public boolean isJukenStanceActive() { return jukenStanceActive; }

    /**
     * The stance needs Hyuga arts and the unlocked gentle fist skill; when it ends or is refused,
     * the combo progress is cleared.
     */
    public void setJukenStanceActive(boolean value) {
        jukenStanceActive = value && wieldsHyugaArts() && hasUnlockedSkill("hyuga_gentle_fist");
        if (!jukenStanceActive) {
            jukenComboIndex = 0;
            jukenComboTimeoutTicks = 0;
        }
    }

    public int getJukenComboIndex() { return jukenComboIndex; }

    public void setJukenComboIndex(int value) { jukenComboIndex = Math.max(0, value); }

    public int getJukenComboTimeoutTicks() { return jukenComboTimeoutTicks; }

    public void setJukenComboTimeoutTicks(int value) { jukenComboTimeoutTicks = Math.max(0, value); }

    public int getRotationTicks() { return rotationTicks; }

    public void setRotationTicks(int value) { rotationTicks = Math.max(0, value); }

    public boolean isRotating() { return rotationTicks > 0; }

    /**
     * True while the remaining rotation ticks are between 1 and the configured perfect-window
     * length.
     */
    public boolean isPerfectWindow() {
        return rotationTicks > 0 && rotationTicks <= com.selsania.fantasydna.config.FantasyDnaConfig.ROTATION_PERFECT_WINDOW_TICKS.get();
    }

    public int getRotationRecoveryTicks() { return rotationRecoveryTicks; }

    public void setRotationRecoveryTicks(int value) { rotationRecoveryTicks = Math.max(0, value); }

    public int getEyeStrainTicks() { return eyeStrainTicks; }

    public void setEyeStrainTicks(int value) { eyeStrainTicks = Math.max(0, value); }

    public int getComboStage() { return comboStage; }

    public void setComboStage(int value) { comboStage = Math.max(0, value); }

    public int getComboTargetId() { return comboTargetId; }

    public void setComboTargetId(int value) { comboTargetId = value; }

    public String getComboSkillId() { return comboSkillId; }

    public void setComboSkillId(String value) { comboSkillId = value == null ? "" : value; }

    public int getComboWindowTick() { return comboWindowTick; }

    public void setComboWindowTick(int value) { comboWindowTick = value; }

    public boolean isComboPerfectRun() { return comboPerfectRun; }

    public void setComboPerfectRun(boolean value) { comboPerfectRun = value; }

    public int getExhaustedTicks() { return exhaustedTicks; }
    public void setExhaustedTicks(int value) { exhaustedTicks = Math.max(0, value); }

    public float getVisionRangePve() { return visionRangePve; }
    public float getVisionRangePvp() { return visionRangePvp; }
    public void setVisionRanges(float pve, float pvp) {
        this.visionRangePve = pve;
        this.visionRangePvp = pvp;
    }

    /**
     * Clears the transient Hyuga combat state, and mugen tsukuyomi with it; vision ranges and
     * unlocks are kept.
     */
    public void resetHyugaSessionState() {
        precision = 0;
        precisionIdleTicks = 0;
        jukenStanceActive = false;
        jukenComboIndex = 0;
        jukenComboTimeoutTicks = 0;
        rotationTicks = 0;
        rotationRecoveryTicks = 0;
        eyeStrainTicks = 0;
        comboStage = 0;
        comboTargetId = -1;
        comboSkillId = "";
        comboWindowTick = 0;
        comboPerfectRun = false;
        exhaustedTicks = 0;
        mugenTsukuyomiActive = false;
    }

    public boolean isMugenTsukuyomiActive() { return mugenTsukuyomiActive; }

    public void setMugenTsukuyomiActive(boolean value) {
        // Needs a Rinne Sharingan through hasEye, where the third eye also counts.
        mugenTsukuyomiActive = value && hasEye(SharinganStage.RINNE_SHARINGAN);
    }

    /**
     * Eyes at EMS or above are exempt from mangekyo strain; blind eyes do not count.
     */
    public boolean hasEmsEye() {
        return eitherEyeIs(
                SharinganStage.EMS,
                SharinganStage.SIX_TOMOE_RINNEGAN,
                SharinganStage.RINNE_SHARINGAN);
    }

    public boolean hasBlindEye() {
        return isLeftEyeBlind() || isRightEyeBlind();
    }

    /**
     * These activators extend a running timer but never shorten it.
     */
    public void activateKamuiSlip(int ticks) {
        kamuiSlipTicks = Math.max(kamuiSlipTicks, ticks);
    }

    public void activateGenjutsuNull(int ticks) {
        genjutsuNullTicks = Math.max(genjutsuNullTicks, ticks);
    }
    public void activateKotoamatsukami(int ticks) {
        kotoamatsukamiTicks = Math.max(kotoamatsukamiTicks, ticks);
    }

    /**
     * Strain per use. A single Mangekyo eye goes blind after 25 uses; with two, the strain is
     * split 2 and 2, so each eye lasts 50 uses.
     */
    private static final int EYE_BLINDNESS_PER_ACTIVATION = 4;

    /**
     * Does nothing and returns false with an EMS-or-above eye. Otherwise it returns true only when
     * this use pushed an eye across to blind. Example: left blindness 98 on a lone Mangekyo eye
     * becomes 100, so true is returned.
     */
    public boolean recordMangekyoUse() {
        if (hasEmsEye()) {
            return false;
        }
        mangekyoUses++;
        int beforeLeft = getLeftEyeBlindness();
        int beforeRight = getRightEyeBlindness();
        applyMangekyoBlindness(EYE_BLINDNESS_PER_ACTIVATION);
        eyeStage = bestEyeStage();
        return (beforeLeft < 100 && getLeftEyeBlindness() >= 100)
                || (beforeRight < 100 && getRightEyeBlindness() >= 100);
    }

    /**
     * Only seeing eyes at exactly MANGEKYO take strain. With both, the left takes the rounded-down
     * half and the right the rest: an amount of 5 splits into 2 and 3.
     */
    private void applyMangekyoBlindness(int amount) {
        boolean leftMs = leftEye == SharinganStage.MANGEKYO && !isLeftEyeBlind();
        boolean rightMs = rightEye == SharinganStage.MANGEKYO && !isRightEyeBlind();
        if (leftMs && rightMs) {
            leftEyeBlindness = Math.min(100, leftEyeBlindness + (amount / 2));
            rightEyeBlindness = Math.min(100, rightEyeBlindness + (amount - (amount / 2)));
        } else if (leftMs) {
            leftEyeBlindness = Math.min(100, leftEyeBlindness + amount);
        } else if (rightMs) {
            rightEyeBlindness = Math.min(100, rightEyeBlindness + amount);
        }
        leftEyeBlind = leftEyeBlindness >= 100;
        rightEyeBlind = rightEyeBlindness >= 100;
    }

    public boolean hasUchihaDna() {
        return traits.contains(DnaTrait.UCHIHA);
    }

    public boolean hasHyugaDna() {
        return traits.contains(DnaTrait.HYUGA);
    }

    public boolean hasTanriDna() {
        return traits.contains(DnaTrait.TANRI);
    }

    public boolean hasChinoikeDna() {
        return traits.contains(DnaTrait.CHINOIKE);
    }

    public boolean hasMutantDna() {
        return traits.contains(DnaTrait.MUTANT);
    }

    public boolean hasWitcherDna() {
        return traits.contains(DnaTrait.WITCHER);
    }

    public boolean hasPaladinDna() { return traits.contains(DnaTrait.PALADIN); }
    public boolean hasWizardDna() { return traits.contains(DnaTrait.WIZARD); }

    /**
     * Returns a copy, so callers cannot change the trait set.
     */
    public Set<DnaTrait> getTraits() {
        return EnumSet.copyOf(traits.isEmpty() ? EnumSet.noneOf(DnaTrait.class) : traits);
    }

    public boolean hasTrait(DnaTrait trait) {
        return traits.contains(trait);
    }

    public int traitCount() {
        return traits.size();
    }

    /**
     * Any Sharingan rank on any usable eye, including the third eye, counts the same as Uchiha
     * DNA.
     */
    public boolean wieldsUchihaArts() {
        return hasUchihaDna() || hasEye(SharinganStage.TOMOE_1);
    }

    public boolean wieldsHyugaArts() {
        return hasHyugaDna() || hasEye(SharinganStage.BYAKUGAN);
    }

    /**
     * NONE or null always passes. Combined types need every part, where Uchiha and Hyuga parts may
     * come from eyes instead of DNA.
     */
    public boolean canWieldSkillDna(DnaType skillDna) {
        if (skillDna == null || skillDna == DnaType.NONE) {
            return true;
        }
        return switch (skillDna) {
            case TANRI -> hasTanriDna();
            case UCHIHA -> wieldsUchihaArts();
            case HYUGA -> wieldsHyugaArts();
            case CHINOIKE -> hasChinoikeDna();
            case MUTANT -> hasMutantDna();
            case WITCHER -> hasWitcherDna();
            case PALADIN -> hasPaladinDna();
            case WIZARD -> hasWizardDna();
            case TANRI_UCHIHA -> hasTanriDna() && wieldsUchihaArts();
            case TANRI_HYUGA -> hasTanriDna() && wieldsHyugaArts();
            case UCHIHA_HYUGA -> wieldsUchihaArts() && wieldsHyugaArts();
            case ALL -> hasTanriDna() && wieldsUchihaArts() && wieldsHyugaArts();
            default -> false;
        };
    }

    /**
     * Refuses duplicates and refuses when MAX_TRAITS are already held. An existing ladder entry is
     * kept by putIfAbsent, and eye defaults fill only empty eyes.
     */
    public boolean addTrait(DnaTrait trait) {
        if (trait == null || traits.contains(trait)) {
            return false;
        }
        if (traits.size() >= DnaTrait.MAX_TRAITS) {
            return false;
        }
        traits.add(trait);
        dna = DnaTrait.toLegacy(traits);
        traitLevel.putIfAbsent(trait, 1);
        traitXp.putIfAbsent(trait, 0);
        refreshLevelCache();
        applyEyeDefaultsForTraits();
        syncClanSkillGrants();
        markPowerAcquired();
        return true;
    }

    /**
     * Grants every trait regardless of MAX_TRAITS; existing ladders are kept and new ones start at
     * level 1.
     */
    public void grantAllTraits() {
        traits.clear();
        traits.addAll(EnumSet.allOf(DnaTrait.class));
        dna = DnaTrait.toLegacy(traits);
        for (DnaTrait trait : traits) {
            traitLevel.putIfAbsent(trait, 1);
            traitXp.putIfAbsent(trait, 0);
        }
        refreshLevelCache();
        applyEyeDefaultsForTraits();
        syncClanSkillGrants();
        markPowerAcquired();
    }

    /**
     * Revokes all of the trait's clan skills (rank 0) and drops its ladder. Eyes change only where
     * applyEyeDefaultsForTraits fills empty ones.
     */
    public void removeTrait(DnaTrait trait) {
        if (trait == null || !traits.contains(trait)) {
            return;
        }
        traits.remove(trait);
        dna = DnaTrait.toLegacy(traits);
        com.selsania.fantasydna.dna.ClanSkillLadder.revokeAboveRank(this, trait, 0);
        traitLevel.remove(trait);
        traitXp.remove(trait);
        refreshLevelCache();
        applyEyeDefaultsForTraits();
        syncClanSkillGrants();
    }

    /**
     * null clears all traits. At most MAX_TRAITS are taken, in the iteration order of the given
     * set, and existing ladders of kept traits survive.
     */
    public void setTraits(java.util.Set<DnaTrait> newTraits) {
        traits.clear();
        if (newTraits != null) {
            for (DnaTrait t : newTraits) {
                if (traits.size() >= DnaTrait.MAX_TRAITS) break;
                traits.add(t);
            }
        }
        dna = DnaTrait.toLegacy(traits);
        traitLevel.keySet().retainAll(traits);
        traitXp.keySet().retainAll(traits);
        for (DnaTrait t : traits) {
            traitLevel.putIfAbsent(t, 1);
            traitXp.putIfAbsent(t, 0);
        }
        refreshLevelCache();
        applyEyeDefaultsForTraits();
        syncClanSkillGrants();
        if (!traits.isEmpty()) markPowerAcquired();
    }

    /**
     * Fills only empty eyes, meaning NONE or NORMAL. With one base eye both sides get it; with
     * several, the left gets the first and the right the second, so Uchiha plus Hyuga gives
     * TOMOE_1 left and BYAKUGAN right. eyeStage becomes the left eye unless it is NONE, rather
     * than the bestEyeStage result.
     */
    private void applyEyeDefaultsForTraits() {
        java.util.List<SharinganStage> baseEyes = new java.util.ArrayList<>();
        if (hasUchihaDna()) baseEyes.add(SharinganStage.TOMOE_1);
        if (hasHyugaDna()) baseEyes.add(SharinganStage.BYAKUGAN);
        if (hasChinoikeDna()) baseEyes.add(SharinganStage.KETSURGIYAN_BASIC);
        if (hasWitcherDna()) baseEyes.add(SharinganStage.WITCHER_CAT_EYE);
        boolean leftEmpty = leftEye == SharinganStage.NONE || leftEye == SharinganStage.NORMAL;
        boolean rightEmpty = rightEye == SharinganStage.NONE || rightEye == SharinganStage.NORMAL;
        if (!baseEyes.isEmpty()) {
            if (baseEyes.size() == 1) {
                if (leftEmpty) leftEye = baseEyes.get(0);
                if (rightEmpty) rightEye = baseEyes.get(0);
            } else {
                if (leftEmpty) leftEye = baseEyes.get(0);
                if (rightEmpty) rightEye = baseEyes.get(1);
            }
        }
        eyeStage = leftEye != SharinganStage.NONE ? leftEye : rightEye;
    }

    public float getMutantScale() { return mutantScale; }
    public int getMutantSizeTicks() { return mutantSizeTicks; }

    /**
     * The scale is stored as given, and ticks are floored at 0; with 0 ticks the tick loop never
     * resets the scale.
     */
    public void setMutantSize(float scale, int ticks) {
        this.mutantScale = scale;
        this.mutantSizeTicks = Math.max(0, ticks);
    }

    public boolean hasCapturedForm() {
        return !capturedPlayerName.isEmpty() || !capturedEntityId.isEmpty();
    }

    public boolean isShapeshiftPlayer() { return !capturedPlayerName.isEmpty(); }

    public String getCapturedEntityId() { return capturedEntityId; }
    public String getCapturedPlayerName() { return capturedPlayerName; }
    public String getCapturedPlayerUuid() { return capturedPlayerUuid; }

    public int getShapeshiftTicks() { return shapeshiftTicks; }

    public boolean isShapeshiftActive() { return shapeshiftTicks > 0 && hasCapturedForm(); }

    /**
     * Capturing an entity clears any captured player, and null is stored as "".
     */
    public void captureEntityForm(String entityId) {
        this.capturedEntityId = entityId == null ? "" : entityId;
        this.capturedPlayerName = "";
        this.capturedPlayerUuid = "";
    }

    public void capturePlayerForm(String name, String uuid) {
        this.capturedPlayerName = name == null ? "" : name;
        this.capturedPlayerUuid = uuid == null ? "" : uuid;
        this.capturedEntityId = "";
    }

    /**
     * Fails without a captured form; negative ticks become 0, which leaves the shapeshift
     * inactive.
     */
    public boolean startShapeshift(int ticks) {
        if (!hasCapturedForm()) return false;
        this.shapeshiftTicks = Math.max(0, ticks);
        return true;
    }

    public void endShapeshift() { this.shapeshiftTicks = 0; }

    public int getDefaultEyeType() { return defaultEyeType; }

    public void setDefaultEyeType(int type) { this.defaultEyeType = Math.max(0, Math.min(DEFAULT_EYE_IDS.length - 1, type)); }

    public int getMangekyoType() { return mangekyoType; }

    public void setMangekyoType(int type) { this.mangekyoType = Math.max(1, Math.min(5, type)); }

    /**
     * Rank of a Ketsurgiyan stage from 1 to 4, and 0 for any other stage.
     */
    public static int ketsurgiyanRank(SharinganStage stage) {
        return switch (stage) {
            case KETSURGIYAN_BASIC -> 1;
            case KETSURGIYAN -> 2;
            case KETSURGIYAN_ETERNAL -> 3;
            case KETSURGIYAN_RINNE -> 4;
            default -> 0;
        };
    }

    /**
     * Best rank among seeing left and right eyes.
     */
    public int ketsurgiyanRank() {
        return Math.max(isLeftEyeBlind() ? 0 : ketsurgiyanRank(leftEye),
                isRightEyeBlind() ? 0 : ketsurgiyanRank(rightEye));
    }

    /**
     * Strongest usable stage in a fixed priority: Rinnegan types, then Mangekyo types, then the
     * Byakugan line, then Sharingan tomoe, then Ketsurgiyan, then Kokugan. Blind eyes and the
     * third eye are ignored. Example: TOMOE_3 left and BYAKUGAN right give BYAKUGAN. Stages
     * outside this list, such as NORMAL, give NONE.
     */
    private SharinganStage bestEyeStage() {
        if (eitherEyeIs(SharinganStage.RINNE_SHARINGAN)) return SharinganStage.RINNE_SHARINGAN;
        if (hasEye(SharinganStage.SIX_TOMOE_RINNEGAN, false)) return SharinganStage.SIX_TOMOE_RINNEGAN;
        if (hasEye(SharinganStage.RINNEGAN, false)) return SharinganStage.RINNEGAN;
        if (hasEye(SharinganStage.EMS, false)) return SharinganStage.EMS;
        if (hasEye(SharinganStage.MANGEKYO, false)) return SharinganStage.MANGEKYO;
        if (eitherEyeIs(SharinganStage.TENSEIGAN)) return SharinganStage.TENSEIGAN;
        if (eitherEyeIs(SharinganStage.JOGAN)) return SharinganStage.JOGAN;
        if (hasEye(SharinganStage.BYAKUGAN, false)) return SharinganStage.BYAKUGAN;
        if (hasEye(SharinganStage.TOMOE_3, false)) return SharinganStage.TOMOE_3;
        if (hasEye(SharinganStage.TOMOE_2, false)) return SharinganStage.TOMOE_2;
        if (hasEye(SharinganStage.TOMOE_1, false)) return SharinganStage.TOMOE_1;
        if (eitherEyeIs(SharinganStage.KETSURGIYAN_RINNE)) return SharinganStage.KETSURGIYAN_RINNE;
        if (eitherEyeIs(SharinganStage.KETSURGIYAN_ETERNAL)) return SharinganStage.KETSURGIYAN_ETERNAL;
        if (eitherEyeIs(SharinganStage.KETSURGIYAN)) return SharinganStage.KETSURGIYAN;
        if (eitherEyeIs(SharinganStage.KETSURGIYAN_BASIC)) return SharinganStage.KETSURGIYAN_BASIC;
        if (eitherEyeIs(SharinganStage.KOKUGAN)) return SharinganStage.KOKUGAN;
        return SharinganStage.NONE;
    }

    /**
     * A newly added id opens the skill HUD once. The two derived combo unlocks are checked on
     * every call, even for a null or duplicate id, and are added without markPowerAcquired.
     */
    public void unlockSkill(String skillId) {
        if (skillId != null && !skillId.isBlank() && unlockedSkills.add(skillId)) {
            markPowerAcquired();
        }
        if (unlockedSkills.contains("uchiha_kamui_rl") && unlockedSkills.contains("jutsu_katon_goukakyuu")) {
            unlockedSkills.add("uchiha_katon_bakufu_ranbu");
        }
        if (unlockedSkills.contains("uchiha_kamui_sl") && unlockedSkills.contains("uchiha_kamui_rl")) {
            unlockedSkills.add("uchiha_kamui_dimension");
        }
    }

    /**
     * Also clears every loadout slot holding the skill. An id that was not unlocked changes
     * nothing, and derived combo unlocks are not revoked.
     */
    public void lockSkill(String skillId) {
        if (skillId == null || skillId.isBlank() || !unlockedSkills.remove(skillId)) {
            return;
        }
        for (int i = 0; i < loadout.length; i++) {
            if (skillId.equals(loadout[i])) {
                loadout[i] = "";
            }
        }
    }

    /**
     * A blank id clears the slot. A non-blind id must pass slotAccepts and be unlocked, and any
     * failed check is a silent no-op.
     */
    public void setLoadoutSkill(int slot, String skillId) {
        if (slot >= 0 && slot < LOADOUT_SIZE && skillId != null) {
            if (!skillId.isBlank() && !slotAccepts(slot, skillId)) {
                return;
            }
            if (skillId.isBlank() || unlockedSkills.contains(skillId)) {
                loadout[slot] = skillId;
            }
        }
    }

    /**
     * The toggle slot is checked first, so only toggles go there. Catastrophe skills may use slots
     * 0..3 whatever their ultimate flag, slot 3 otherwise takes only ultimates, and the rest take
     * only non-ultimates. An unknown id counts as non-ultimate.
     */
    public static boolean slotAccepts(int slot, String skillId) {
        boolean stance = ToggleSkills.isToggle(skillId);
        DnaSkill skill = DnaSkillRegistry.byId(skillId);
        boolean ultimate = skill != null && skill.ultimate();
        if (slot == TOGGLE_SLOT) {
            return stance;
        }
        if (isRinneganCatastrophe(skillId)) {
            return slot >= 0 && slot <= ULTIMATE_SLOT;
        }
        if (slot == ULTIMATE_SLOT) {
            return ultimate;
        }
        return !ultimate;
    }

    public static boolean isRinneganCatastrophe(String skillId) {
        return "eye_shinra_tensei".equals(skillId)
                || "eye_chibaku_tensei".equals(skillId)
                || "eye_tengai_shinsei".equals(skillId);
    }

    public void setBondedAnimalId(int id) {
        this.bondedAnimalId = id;
    }

    /**
     * Steps one tomoe stage based on eyeStage and copies it to both eyes. The cached level is
     * raised directly, and the next refreshLevelCache replaces it.
     */
    public void upgradeSharingan() {
        if (!hasUchihaDna()) {
            return;
        }
        if (eyeStage == SharinganStage.TOMOE_1) {
            eyeStage = SharinganStage.TOMOE_2;
            leftEye = SharinganStage.TOMOE_2; rightEye = SharinganStage.TOMOE_2;
            level = Math.max(level, 2);
        } else if (eyeStage == SharinganStage.TOMOE_2) {
            eyeStage = SharinganStage.TOMOE_3;
            leftEye = SharinganStage.TOMOE_3; rightEye = SharinganStage.TOMOE_3;
            level = Math.max(level, 3);
        }
    }

    /**
     * Works only from TOMOE_3 as the summary stage and sets both eyes to Mangekyo;
     * awakenMangekyoEye upgrades per eye instead.
     */
    public boolean unlockMangekyoIfReady() {
        if (hasUchihaDna() && eyeStage == SharinganStage.TOMOE_3) {
            eyeStage = SharinganStage.MANGEKYO;
            leftEye = SharinganStage.MANGEKYO; rightEye = SharinganStage.MANGEKYO;
            level = Math.max(level, 4);
            return true;
        }
        return false;
    }

    /**
     * Raises eyes to match trait levels and never lowers them. Uchiha gives TOMOE_1 at level 1,
     * TOMOE_2 at 2 and TOMOE_3 at 3 or above. Chinoike gives the basic stage at 1, the normal
     * stage at 2 or 3 and the eternal stage from 4. Hyuga only fills empty eyes. An eye of another
     * line is left alone.
     */
    private void updateEyeStageFromLevel() {
        if (traits.isEmpty()) {
            eyeStage = SharinganStage.NONE;
            return;
        }
        if (hasUchihaDna()) {
            int lvl = getLevel(DnaTrait.UCHIHA);
            SharinganStage targetStage = switch (lvl) {
                case 1 -> SharinganStage.TOMOE_1;
                case 2 -> SharinganStage.TOMOE_2;
                default -> SharinganStage.TOMOE_3;
            };
            // Example: a left MANGEKYO eye (rank 4) against target TOMOE_3 (rank 3) is kept.
            if (leftEye == SharinganStage.NONE
                    || (isSharingan(leftEye) && sharinganRank(leftEye) < sharinganRank(targetStage))) {
                leftEye = targetStage;
            }
            if (rightEye == SharinganStage.NONE
                    || (isSharingan(rightEye) && sharinganRank(rightEye) < sharinganRank(targetStage))) {
                rightEye = targetStage;
            }
        }
        if (hasHyugaDna()) {
            if (leftEye == SharinganStage.NONE) leftEye = SharinganStage.BYAKUGAN;
            if (rightEye == SharinganStage.NONE) rightEye = SharinganStage.BYAKUGAN;
        }
        if (hasChinoikeDna()) {
            int lvl = getLevel(DnaTrait.CHINOIKE);
            SharinganStage targetStage = switch (lvl) {
                case 1 -> SharinganStage.KETSURGIYAN_BASIC;
                case 2, 3 -> SharinganStage.KETSURGIYAN;
                default -> SharinganStage.KETSURGIYAN_ETERNAL;
            };
            if (leftEye == SharinganStage.NONE
                    || (ketsurgiyanRank(leftEye) > 0 && ketsurgiyanRank(leftEye) < ketsurgiyanRank(targetStage))) {
                leftEye = targetStage;
            }
            if (rightEye == SharinganStage.NONE
                    || (ketsurgiyanRank(rightEye) > 0 && ketsurgiyanRank(rightEye) < ketsurgiyanRank(targetStage))) {
                rightEye = targetStage;
            }
        }
        eyeStage = bestEyeStage();
    }

    /**
     * The Sharingan line used for tomoe ranking and resets; Rinnegan-type stages are outside it.
     */
    private static boolean isSharingan(SharinganStage stage) {
        return stage == SharinganStage.TOMOE_1 || stage == SharinganStage.TOMOE_2 || stage == SharinganStage.TOMOE_3
                || stage == SharinganStage.MANGEKYO || stage == SharinganStage.EMS;
    }

    /**
     * Upgrades each TOMOE_3 eye separately and resets the use count only when an eye changed.
     */
    public boolean awakenMangekyoEye() {
        if (!hasUchihaDna()) {
            return false;
        }
        boolean changed = false;
        if (leftEye == SharinganStage.TOMOE_3) {
            leftEye = SharinganStage.MANGEKYO;
            changed = true;
        }
        if (rightEye == SharinganStage.TOMOE_3) {
            rightEye = SharinganStage.MANGEKYO;
            changed = true;
        }
        if (changed) {
            eyeStage = bestEyeStage();
            mangekyoUses = 0;
        }
        return changed;
    }

    /**
     * Orders Sharingan-family stages for hasEye comparisons; any other stage ranks 0.
     */
    private static int sharinganRank(SharinganStage stage) {
        return switch (stage) {
            case TOMOE_1 -> 1;
            case TOMOE_2 -> 2;
            case TOMOE_3 -> 3;
            case MANGEKYO -> 4;
            case EMS -> 5;
            case SIX_TOMOE_RINNEGAN -> 6;
            case RINNE_SHARINGAN -> 7;
            default -> 0;
        };
    }

    /**
     * Serialises all state into one tag. Traits are stored as comma-joined names, and ladders as
     * NAME:level:xp entries in enum order, for example "UCHIHA:3:120,HYUGA:1:0". Sets, maps,
     * cooldowns and the loadout go into list or compound tags that loadNBT reads back.
     */
    public CompoundTag saveNBT() {
        CompoundTag tag = new CompoundTag();
        tag.putString("dna", dna.name());
        tag.putString("traits", traits.stream().map(Enum::name).collect(java.util.stream.Collectors.joining(",")));
        tag.putInt("level", level);
        tag.putInt("xp", xp);
        StringBuilder ladders = new StringBuilder();
        for (DnaTrait trait : DnaTrait.values()) {
            if (traitLevel.containsKey(trait) || traitXp.containsKey(trait)) {
                if (!ladders.isEmpty()) {
                    ladders.append(',');
                }
                ladders.append(trait.name()).append(':')
                        .append(traitLevel.getOrDefault(trait, 1)).append(':')
                        .append(traitXp.getOrDefault(trait, 0));
            }
        }
        tag.putString("traitLevels", ladders.toString());
        tag.putInt("energy", energy);
        tag.putInt("baseManaBonus", baseManaBonus);
        tag.putInt("baseHealthBonus", baseHealthBonus);
        tag.putInt("defaultEyeType", defaultEyeType);
        tag.putInt("healthPotionsDrunk", healthPotionsDrunk);
        tag.putInt("manaPotionsDrunk", manaPotionsDrunk);
        tag.putBoolean("eyePowerActive", eyePowerActive);
        tag.putBoolean("skillHudVisible", skillHudVisible);
        tag.putBoolean("skillHudPreferenceSet", skillHudPreferenceSet);
        tag.putBoolean("skillHudAutoOpened", skillHudAutoOpened);
        tag.putBoolean("mjolnirFlightActive", mjolnirFlightActive);
        tag.putInt("permanentLevel", permanentLevel);
        tag.putInt("permanentXp", permanentXp);
        tag.putString("brokenBonds", String.join(",", brokenBonds));
        tag.putString("boundThunderItem", boundThunderItem);
        tag.putBoolean("mjolnirBound", mjolnirBound);
        tag.putBoolean("stormbreakerBound", stormbreakerBound);
        tag.putBoolean("leviathanAxeBound", leviathanAxeBound);
        tag.putBoolean("poseidonTridentBound", poseidonTridentBound);
        tag.putInt("eyeFrameOffset", eyeFrameOffset);
        tag.putString("eyeStage", eyeStage.name());
        tag.putString("leftEye", leftEye.name());
        tag.putString("thirdEye", thirdEye.name());
        tag.putBoolean("thirdEyeRed", thirdEyeRed);
        tag.putString("rightEye", rightEye.name());
        tag.putBoolean("leftEyeBlind", leftEyeBlind);
        tag.putBoolean("rightEyeBlind", rightEyeBlind);
        // Written through the getters, so an eye that is blind only by flag is saved as 100.
        tag.putInt("leftEyeBlindness", getLeftEyeBlindness());
        tag.putInt("rightEyeBlindness", getRightEyeBlindness());
        tag.putBoolean("leftEyeRed", leftEyeRed);
        tag.putBoolean("rightEyeRed", rightEyeRed);
        tag.putBoolean("mugenTsukuyomiActive", mugenTsukuyomiActive);
        tag.putInt("precision", precision);
        tag.putInt("precisionIdleTicks", precisionIdleTicks);
        tag.putBoolean("jukenStanceActive", jukenStanceActive);
        tag.putInt("jukenComboIndex", jukenComboIndex);
        tag.putInt("jukenComboTimeoutTicks", jukenComboTimeoutTicks);
        tag.putInt("rotationTicks", rotationTicks);
        tag.putInt("rotationRecoveryTicks", rotationRecoveryTicks);
        tag.putInt("eyeStrainTicks", eyeStrainTicks);
        tag.putInt("comboStage", comboStage);
        tag.putInt("comboTargetId", comboTargetId);
        tag.putString("comboSkillId", comboSkillId);
        tag.putInt("comboWindowTick", comboWindowTick);
        tag.putBoolean("comboPerfectRun", comboPerfectRun);
        tag.putInt("exhaustedTicks", exhaustedTicks);
        tag.putFloat("visionRangePve", visionRangePve);
        tag.putFloat("visionRangePvp", visionRangePvp);
        tag.putInt("mangekyoUses", mangekyoUses);
        tag.putInt("senninMana", senninMana);
        tag.putBoolean("senninModeActive", senninModeActive);
        tag.putBoolean("tenseiganModeActive", tenseiganModeActive);
        tag.putBoolean("divineAuraActive", divineAuraActive);
        tag.putBoolean("spartanRageActive", spartanRageActive);
        net.minecraft.nbt.ListTag passiveList = new net.minecraft.nbt.ListTag();
        for (String id : enabledPassives) {
            passiveList.add(net.minecraft.nbt.StringTag.valueOf(id));
        }
        tag.put("enabledPassives", passiveList);
        tag.putInt("kamuiSlipTicks", kamuiSlipTicks);
        tag.putFloat("mutantScale", mutantScale);
        tag.putInt("mutantSizeTicks", mutantSizeTicks);
        tag.putString("capturedEntityId", capturedEntityId);
        tag.putString("capturedPlayerName", capturedPlayerName);
        tag.putString("capturedPlayerUuid", capturedPlayerUuid);
        tag.putInt("shapeshiftTicks", shapeshiftTicks);
        tag.putInt("mangekyoType", mangekyoType);
        tag.putInt("genjutsuNullTicks", genjutsuNullTicks);
        tag.putInt("kotoamatsukamiTicks", kotoamatsukamiTicks);
        tag.putString("selectedEdoSummon", selectedEdoSummon);
        tag.putInt("bondedAnimalId", bondedAnimalId);
        tag.putString("selectedSummon", selectedSummon);
        tag.putInt("sealedBijuuMask", sealedBijuuMask);
        tag.putInt("gedoMazoMask", gedoMazoMask);
        tag.putInt("shadowCloneLevel", shadowCloneLevel);
        tag.putInt("selectedBijuu", selectedBijuu);
        tag.putInt("jinchurikiLevel", jinchurikiLevel);
        tag.putInt("jinchurikiXp", jinchurikiXp);
        tag.putBoolean("jinchurikiActive", jinchurikiActive);
        tag.putString("jinchurikiForm", jinchurikiForm.name());
        tag.putInt("susanooLevel", susanooLevel);
        tag.putInt("susanooXp", susanooXp);
        tag.putInt("selectedSusanooForm", selectedSusanooForm);
        tag.putInt("susanooSize", susanooSize);
        tag.putInt("jinchurikiTailCount", jinchurikiTailCount);
        tag.putInt("shinraTenseiLevel", shinraTenseiLevel);
        tag.putInt("chibakuLevel", chibakuLevel);
        tag.putInt("tengaiLevel", tengaiLevel);
        tag.putInt("shinraUnlockedLevel", shinraUnlockedLevel);
        tag.putInt("chibakuUnlockedLevel", chibakuUnlockedLevel);
        tag.putInt("tengaiUnlockedLevel", tengaiUnlockedLevel);
        tag.putInt("shinraKills", shinraKills);
        tag.putInt("chibakuKills", chibakuKills);
        tag.putBoolean("shinraAnimationActive", shinraAnimationActive);
        tag.putBoolean("chibakuImpactUnlocked", chibakuImpactUnlocked);
        tag.putBoolean("chibakuFallMode", chibakuFallMode);
        tag.putBoolean("kamuiInvisibleUnlocked", kamuiInvisibleUnlocked);
        tag.putBoolean("kamuiToggleUnlocked", kamuiToggleUnlocked);
        tag.putBoolean("kamuiInvisibleMode", kamuiInvisibleMode);
        tag.putBoolean("kamuiToggleActive", kamuiToggleActive);
        tag.putInt("kamuiUpgradeCount", kamuiUpgradeCount);
        tag.putBoolean("kamuiUseToggleMode", kamuiUseToggleMode);
        tag.putBoolean("witcherSensesActive", witcherSensesActive);
        tag.putBoolean("paladinStanceActive", paladinStanceActive);
        // Map entries become int keys of a child compound tag, one for each skill id.
        CompoundTag cdRed = new CompoundTag();
        skillCdReduction.forEach(cdRed::putInt);
        tag.put("skillCdReduction", cdRed);
        CompoundTag upRed = new CompoundTag();
        skillUpkeepReduction.forEach(upRed::putInt);
        tag.put("skillUpkeepReduction", upRed);
        CompoundTag powers = new CompoundTag();
        jutsuLevels.forEach(powers::putInt);
        tag.put("jutsuLevels", powers);
        CompoundTag castPowers = new CompoundTag();
        jutsuCastLevels.forEach(castPowers::putInt);
        tag.put("jutsuCastLevels", castPowers);
        tag.putInt("rasenshurikenVariant", rasenshurikenVariant);
        // Only contracts above level 0 are written, each with its own sage flag.
        net.minecraft.nbt.ListTag contracts = new net.minecraft.nbt.ListTag();
        for (SummoningContractType type : SummoningContractType.values()) {
            int contractLevel = getSummoningContractLevel(type);
            if (contractLevel > 0) {
                CompoundTag contract = new CompoundTag();
                contract.putString("type", type.id());
                contract.putInt("level", contractLevel);
                contract.putInt("xp", getSummoningContractXp(type));
                contract.putBoolean("sage", hasSageMode(type));
                contracts.add(contract);
            }
        }
        tag.put("summoningContracts", contracts);
        net.minecraft.nbt.ListTag unlocked = new net.minecraft.nbt.ListTag();
        unlockedSkills.forEach(skillId -> unlocked.add(net.minecraft.nbt.StringTag.valueOf(skillId)));
        tag.put("unlockedSkills", unlocked);
        net.minecraft.nbt.ListTag edo = new net.minecraft.nbt.ListTag();
        edoKills.forEach(edoId -> edo.add(net.minecraft.nbt.StringTag.valueOf(edoId)));
        tag.put("edoKills", edo);
        net.minecraft.nbt.ListTag cooldowns = new net.minecraft.nbt.ListTag();
        skillCooldowns.forEach((skillId, ticks) -> {
            CompoundTag cooldown = new CompoundTag();
            cooldown.putString("skill", skillId);
            cooldown.putInt("ticks", ticks);
            cooldowns.add(cooldown);
        });
        tag.put("skillCooldowns", cooldowns);
        net.minecraft.nbt.ListTag loadoutTag = new net.minecraft.nbt.ListTag();
        for (String skill : loadout) {
            loadoutTag.add(net.minecraft.nbt.StringTag.valueOf(skill));
        }
        tag.put("loadout", loadoutTag);
        return tag;
    }

    /**
     * Restores all state, filling defaults or older keys when entries are missing. The order
     * matters: traits come before ladders, ladders before refreshLevelCache, and energy is clamped
     * only after the fields that set the mana cap are loaded.
     */
    public void loadNBT(CompoundTag tag) {
        try {
            // valueOf throws on a blank or unknown name, so a missing key gives NONE.
            dna = DnaType.valueOf(tag.getString("dna"));
        } catch (Exception ignored) {
            dna = DnaType.NONE;
        }
        traits.clear();
        // Saves without a traits key derive the traits from the legacy DNA type.
        if (tag.contains("traits")) {
            String raw = tag.getString("traits");
            if (!raw.isBlank()) {
                for (String name : raw.split(",")) {
                    try {
                        // Unknown names are skipped. All saved traits load, as the all-DNA potion
                        // holds more than three.
                        traits.add(DnaTrait.valueOf(name.trim()));
                    } catch (Exception ignored) {
                    }
                }
            }
        } else {

            traits.addAll(DnaTrait.fromLegacy(dna));
        }
        level = tag.getInt("level");
        xp = tag.getInt("xp");
        traitLevel.clear();
        traitXp.clear();
        // Entries with the wrong number of parts, an unknown name or a non-numeric value are
        // skipped.
        if (tag.contains("traitLevels")) {
            for (String entry : tag.getString("traitLevels").split(",")) {
                String[] parts = entry.split(":");
                if (parts.length != 3) {
                    continue;
                }
                try {
                    DnaTrait trait = DnaTrait.valueOf(parts[0].trim());
                    traitLevel.put(trait, Math.max(1, Math.min(MAX_LEVEL, Integer.parseInt(parts[1]))));
                    traitXp.put(trait, Math.max(0, Integer.parseInt(parts[2])));
                } catch (Exception ignored) {
                }
            }
        } else {
            // Saves without ladders give every trait the saved overall level and XP.
            for (DnaTrait trait : traits) {
                traitLevel.put(trait, Math.max(1, Math.min(MAX_LEVEL, level)));
                traitXp.put(trait, Math.max(0, xp));
            }
        }
        // With ladders present, the saved level value is replaced by the recomputed cache.
        refreshLevelCache();
        baseManaBonus = tag.getInt("baseManaBonus");
        baseHealthBonus = tag.getInt("baseHealthBonus");
        defaultEyeType = tag.getInt("defaultEyeType");
        healthPotionsDrunk = tag.getInt("healthPotionsDrunk");
        manaPotionsDrunk = tag.getInt("manaPotionsDrunk");
        // Read raw here and clamped later, once the cap can be computed.
        energy = tag.contains("energy") ? tag.getInt("energy") : 100;
        eyePowerActive = tag.getBoolean("eyePowerActive");
        mjolnirFlightActive = tag.getBoolean("mjolnirFlightActive");
        permanentLevel = tag.contains("permanentLevel") ? Math.max(1, tag.getInt("permanentLevel")) : 1;
        permanentXp = tag.getInt("permanentXp");
        brokenBonds.clear();
        String bb = tag.getString("brokenBonds");
        // Blank pieces from stray commas are skipped.
        if (!bb.isEmpty()) for (String s : bb.split(",")) { if (!s.isBlank()) brokenBonds.add(s); }
        mjolnirBound = tag.getBoolean("mjolnirBound");
        boundThunderItem = tag.getString("boundThunderItem");
        // Older saves have the bound flag without an item path.
        if (mjolnirBound && boundThunderItem.isEmpty()) boundThunderItem = "mjolnir";
        stormbreakerBound = tag.getBoolean("stormbreakerBound");
        leviathanAxeBound = tag.getBoolean("leviathanAxeBound");
        poseidonTridentBound = tag.getBoolean("poseidonTridentBound");
        eyeFrameOffset = Math.max(-12, Math.min(12, tag.getInt("eyeFrameOffset")));
        try {
            eyeStage = SharinganStage.valueOf(tag.getString("eyeStage"));
        } catch (Exception ignored) {
            eyeStage = SharinganStage.NONE;
        }
        // The left eye and the third eye share one try block, so a bad name for either leaves the
        // left eye at eyeStage.
        try {
            leftEye = SharinganStage.valueOf(tag.getString("leftEye"));
            if (tag.contains("thirdEye")) thirdEye = SharinganStage.valueOf(tag.getString("thirdEye"));
            thirdEyeRed = tag.getBoolean("thirdEyeRed");
        } catch (Exception ignored) { leftEye = eyeStage; }
        try { rightEye = SharinganStage.valueOf(tag.getString("rightEye")); } catch (Exception ignored) { rightEye = eyeStage; }
        leftEyeRed = tag.getBoolean("leftEyeRed");
        rightEyeRed = tag.getBoolean("rightEyeRed");
        mugenTsukuyomiActive = tag.getBoolean("mugenTsukuyomiActive");
        precision = tag.getInt("precision");
        precisionIdleTicks = tag.getInt("precisionIdleTicks");
        jukenStanceActive = tag.getBoolean("jukenStanceActive");
        jukenComboIndex = tag.getInt("jukenComboIndex");
        jukenComboTimeoutTicks = tag.getInt("jukenComboTimeoutTicks");
        rotationTicks = tag.getInt("rotationTicks");
        rotationRecoveryTicks = tag.getInt("rotationRecoveryTicks");
        eyeStrainTicks = tag.getInt("eyeStrainTicks");
        comboStage = tag.getInt("comboStage");
        comboTargetId = tag.contains("comboTargetId") ? tag.getInt("comboTargetId") : -1;
        comboSkillId = tag.getString("comboSkillId");
        comboWindowTick = tag.getInt("comboWindowTick");
        comboPerfectRun = tag.getBoolean("comboPerfectRun");
        exhaustedTicks = tag.getInt("exhaustedTicks");
        visionRangePve = tag.contains("visionRangePve") ? tag.getFloat("visionRangePve") : 32f;
        visionRangePvp = tag.contains("visionRangePvp") ? tag.getFloat("visionRangePvp") : 20f;
        leftEyeBlind = tag.getBoolean("leftEyeBlind");
        rightEyeBlind = tag.getBoolean("rightEyeBlind");
        // Older saves stored only the flag, which converts to 100 or 0.
        leftEyeBlindness = tag.contains("leftEyeBlindness") ? tag.getInt("leftEyeBlindness") : (leftEyeBlind ? 100 : 0);
        rightEyeBlindness = tag.contains("rightEyeBlindness") ? tag.getInt("rightEyeBlindness") : (rightEyeBlind ? 100 : 0);
        leftEyeBlind = leftEyeBlind || leftEyeBlindness >= 100;
        rightEyeBlind = rightEyeBlind || rightEyeBlindness >= 100;
        mangekyoUses = tag.getInt("mangekyoUses");
        senninMana = tag.contains("senninMana") ? Math.max(0, Math.min(MAX_SENNIN_MANA, tag.getInt("senninMana"))) : MAX_SENNIN_MANA;
        senninModeActive = tag.getBoolean("senninModeActive");
        tenseiganModeActive = tag.getBoolean("tenseiganModeActive");
        divineAuraActive = tag.getBoolean("divineAuraActive");
        spartanRageActive = tag.getBoolean("spartanRageActive");
        enabledPassives.clear();
        // Type 8 is the NBT string tag type, so entries of other types are not read.
        for (net.minecraft.nbt.Tag entry : tag.getList("enabledPassives", 8)) {
            enabledPassives.add(entry.getAsString());
        }
        kamuiSlipTicks = tag.getInt("kamuiSlipTicks");
        mutantScale = tag.contains("mutantScale") ? tag.getFloat("mutantScale") : 1.0f;
        mutantSizeTicks = tag.getInt("mutantSizeTicks");
        capturedEntityId = tag.getString("capturedEntityId");
        capturedPlayerName = tag.getString("capturedPlayerName");
        capturedPlayerUuid = tag.getString("capturedPlayerUuid");
        shapeshiftTicks = tag.getInt("shapeshiftTicks");
        mangekyoType = tag.contains("mangekyoType") ? tag.getInt("mangekyoType") : 5;
        genjutsuNullTicks = tag.getInt("genjutsuNullTicks");
        kotoamatsukamiTicks = tag.getInt("kotoamatsukamiTicks");
        selectedEdoSummon = tag.getString("selectedEdoSummon");
        bondedAnimalId = tag.getInt("bondedAnimalId");
        selectedSummon = tag.getString("selectedSummon");
        sealedBijuuMask = tag.getInt("sealedBijuuMask");
        gedoMazoMask = tag.getInt("gedoMazoMask") & 0b1111111111;
        setShadowCloneLevel(tag.getInt("shadowCloneLevel"));
        selectedBijuu = tag.contains("selectedBijuu") ? tag.getInt("selectedBijuu") : 1;
        jinchurikiLevel = Math.max(1, tag.contains("jinchurikiLevel") ? tag.getInt("jinchurikiLevel") : 1);
        jinchurikiXp = Math.max(0, tag.getInt("jinchurikiXp"));
        if (jinchurikiLevel >= 5) jinchurikiXp = 0;
        // Saved jinchuriki mode stays on only while something is sealed.
        jinchurikiActive = tag.getBoolean("jinchurikiActive") && sealedBijuuMask != 0;
        try {
            jinchurikiForm = JinchurikiForm.valueOf(tag.getString("jinchurikiForm"));
        } catch (Exception ignored) {
            jinchurikiForm = JinchurikiForm.CLOAK;
        }
        susanooLevel = Math.max(1, Math.min(5, tag.contains("susanooLevel") ? tag.getInt("susanooLevel") : 1));
        susanooXp = susanooLevel >= 5 ? 0 : Math.max(0, tag.getInt("susanooXp"));
        selectedSusanooForm = Math.max(1, Math.min(susanooLevel,
                tag.contains("selectedSusanooForm") ? tag.getInt("selectedSusanooForm") : susanooLevel));
        susanooSize = Math.max(1, Math.min(3, tag.contains("susanooSize") ? tag.getInt("susanooSize") : 2));
        jinchurikiTailCount = Math.max(1, tag.contains("jinchurikiTailCount") ? tag.getInt("jinchurikiTailCount") : 1);
        // Clamped once the sennin and jinchuriki fields that raise the cap are loaded.
        setEnergy(energy);
        // Older saves stored only the selected level, which doubles as the unlocked level when the
        // unlocked key is missing. The tengai values fall back to the Chibaku values when their
        // own keys are absent, and selected levels are capped by the unlocked ones.
        int legacyShinra = Math.max(1, Math.min(5, tag.contains("shinraTenseiLevel") ? tag.getInt("shinraTenseiLevel") : 1));
        int legacyChibaku = Math.max(1, Math.min(5, tag.contains("chibakuLevel") ? tag.getInt("chibakuLevel") : 1));
        shinraUnlockedLevel = Math.max(1, Math.min(5, tag.contains("shinraUnlockedLevel") ? tag.getInt("shinraUnlockedLevel") : legacyShinra));
        chibakuUnlockedLevel = Math.max(1, Math.min(5, tag.contains("chibakuUnlockedLevel") ? tag.getInt("chibakuUnlockedLevel") : legacyChibaku));
        tengaiUnlockedLevel = Math.max(1, Math.min(5, tag.contains("tengaiUnlockedLevel") ? tag.getInt("tengaiUnlockedLevel") : legacyChibaku));
        shinraTenseiLevel = Math.min(legacyShinra, shinraUnlockedLevel);
        chibakuLevel = Math.min(legacyChibaku, chibakuUnlockedLevel);
        tengaiLevel = Math.max(1, Math.min(tengaiUnlockedLevel, tag.contains("tengaiLevel") ? tag.getInt("tengaiLevel") : legacyChibaku));
        shinraKills = tag.getInt("shinraKills");
        chibakuKills = tag.getInt("chibakuKills");
        shinraAnimationActive = tag.getBoolean("shinraAnimationActive");
        // Chibaku unlocked at level 3 or more implies the impact, matching upgradeSkill.
        chibakuImpactUnlocked = tag.getBoolean("chibakuImpactUnlocked") || chibakuUnlockedLevel >= 3;
        chibakuFallMode = tag.getBoolean("chibakuFallMode");
        kamuiInvisibleUnlocked = tag.getBoolean("kamuiInvisibleUnlocked");
        kamuiToggleUnlocked = tag.getBoolean("kamuiToggleUnlocked");
        kamuiInvisibleMode = tag.getBoolean("kamuiInvisibleMode");
        kamuiToggleActive = tag.getBoolean("kamuiToggleActive");
        kamuiUpgradeCount = tag.getInt("kamuiUpgradeCount");
        kamuiUseToggleMode = tag.getBoolean("kamuiUseToggleMode");
        witcherSensesActive = tag.getBoolean("witcherSensesActive");
        paladinStanceActive = tag.getBoolean("paladinStanceActive");
        skillCdReduction.clear();
        jutsuLevels.clear();
        jutsuCastLevels.clear();
        // Only scalable ids are loaded, and each value is clamped.
        CompoundTag castPowers = tag.getCompound("jutsuCastLevels");
        for (String k : castPowers.getAllKeys()) {
            if (com.selsania.fantasydna.dna.JutsuBalance.scalable(k)) {
                jutsuCastLevels.put(k, com.selsania.fantasydna.dna.JutsuBalance.clamp(castPowers.getInt(k)));
            }
        }
        setRasenshurikenVariant(tag.getInt("rasenshurikenVariant"));
        CompoundTag powers = tag.getCompound("jutsuLevels");
        for (String k : powers.getAllKeys()) {
            if (com.selsania.fantasydna.dna.JutsuBalance.scalable(k)) {
                jutsuLevels.put(k, com.selsania.fantasydna.dna.JutsuBalance.clamp(powers.getInt(k)));
            }
        }
        CompoundTag cdRed = tag.getCompound("skillCdReduction");
        for (String k : cdRed.getAllKeys()) skillCdReduction.put(k, cdRed.getInt(k));
        skillUpkeepReduction.clear();
        CompoundTag upRed = tag.getCompound("skillUpkeepReduction");
        for (String k : upRed.getAllKeys()) skillUpkeepReduction.put(k, upRed.getInt(k));
        summoningContractLevels.clear();
        summoningContractXp.clear();
        unlockedSageModes.clear();
        // Type 10 is the NBT compound tag type. Loaded levels are clamped to 1..5, so every saved
        // contract comes back as held.
        net.minecraft.nbt.ListTag contracts = tag.getList("summoningContracts", 10);
        for (int i = 0; i < contracts.size(); i++) {
            CompoundTag contract = contracts.getCompound(i);
            SummoningContractType type = SummoningContractType.byId(contract.getString("type"));
            int contractLevel = Math.max(1, Math.min(5, contract.getInt("level")));
            summoningContractLevels.put(type.id(), contractLevel);
            summoningContractXp.put(type.id(), Math.max(0, contract.getInt("xp")));
            if (contract.getBoolean("sage")) {
                unlockedSageModes.add(type.id());
            }
        }
        // A selection whose contract is not held is cleared.
        if (!selectedSummon.isBlank() && summoningContractLevels.getOrDefault(selectedSummon, 0) <= 0) {
            selectedSummon = "";
        }
        unlockedSkills.clear();
        net.minecraft.nbt.ListTag unlocked = tag.getList("unlockedSkills", 8);
        for (int i = 0; i < unlocked.size(); i++) {
            unlockedSkills.add(unlocked.getString(i));
        }
        edoKills.clear();
        net.minecraft.nbt.ListTag edo = tag.getList("edoKills", 8);
        for (int i = 0; i < edo.size(); i++) {
            edoKills.add(edo.getString(i));
        }
        if (!selectedEdoSummon.isBlank() && !edoKills.contains(selectedEdoSummon)) {
            selectedEdoSummon = "";
        }
        skillCooldowns.clear();
        net.minecraft.nbt.ListTag cooldowns = tag.getList("skillCooldowns", 10);
        for (int i = 0; i < cooldowns.size(); i++) {
            CompoundTag cooldown = cooldowns.getCompound(i);
            // Loaded through setSkillCooldown, so blank ids and non-positive ticks are dropped.
            setSkillCooldown(cooldown.getString("skill"), cooldown.getInt("ticks"));
        }
        Arrays.fill(loadout, "");
        net.minecraft.nbt.ListTag loadoutTag = tag.getList("loadout", 8);
        // Entries past five are ignored, and a shorter list leaves the remaining slots empty.
        for (int i = 0; i < Math.min(LOADOUT_SIZE, loadoutTag.size()); i++) {
            loadout[i] = loadoutTag.getString(i);
        }
        // Only the slot rules are checked again here; an id that no longer fits its slot is
        // cleared.
        for (int i = 0; i < LOADOUT_SIZE; i++) {
            if (!loadout[i].isBlank() && !slotAccepts(i, loadout[i])) {
                loadout[i] = "";
            }
        }

        // Older saves lack the HUD keys. If the player already has traits or skills, the HUD is
        // shown and marked as auto-opened, so markPowerAcquired does not open it again.
        if (tag.contains("skillHudAutoOpened")) {
            skillHudVisible = tag.getBoolean("skillHudVisible");
            skillHudPreferenceSet = tag.getBoolean("skillHudPreferenceSet");
            skillHudAutoOpened = tag.getBoolean("skillHudAutoOpened");
        } else {

            boolean alreadyPowered = !traits.isEmpty() || !unlockedSkills.isEmpty();
            skillHudVisible = alreadyPowered;
            skillHudPreferenceSet = false;
            skillHudAutoOpened = alreadyPowered;
        }
    }

    /**
     * Ranks an Edo candidate. Listed ids get fixed scores, other ids under the boss namespace get
     * 650 and anything else 100. Example: kills of a wither and an iron golem give 850 against
     * 520, so the wither is chosen.
     */
    private static int edoPriority(String entityId) {
        return switch (entityId) {
            case "minecraft:ender_dragon" -> 1000;
            case "fantasydna:boss/madara" -> 950;
            case "fantasydna:boss/thor", "fantasydna:boss/kratos" -> 900;
            case "minecraft:wither" -> 850;
            case "fantasydna:boss/pain" -> 780;
            case "minecraft:iron_golem" -> 520;
            default -> entityId.startsWith("fantasydna:boss/") ? 650 : 100;
        };
    }
}
