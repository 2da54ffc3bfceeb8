/*
 * Fixed table of boss kinds, each with base health, speed and damage, plus what the boss drops: a
 * skill seal, an eye stage, a weapon and sometimes a trophy item. Stats and the eye stage are
 * returned as stored. weaponDrop, sealDrop and trophyDrop build a new ItemStack on each call and
 * return ItemStack.EMPTY when a variant has nothing to give. byId maps a stored id string back to
 * its constant.
 */
package com.selsania.fantasydna.entity;

import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.dna.DnaSkill;
import com.selsania.fantasydna.dna.DnaSkillRegistry;
import com.selsania.fantasydna.item.SkillSealItem;
import com.selsania.fantasydna.registry.ModItems;

import java.util.Arrays;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public enum AnimeBossVariant {
    NARUTO("naruto", "Naruto", 220.0D, 0.34D, 18.0D, "universal_rasengan", null, null, false),
    MINATO("minato", "Minato Namikaze", 260.0D, 0.42D, 19.0D, "universal_rasengan", null, "flying_raijin_kunai", false),
    TOBIRAMA("tobirama", "Tobirama Senju", 310.0D, 0.41D, 22.0D, "universal_rasenshuriken", null, "katana", false),
    SASUKE("sasuke", "Sasuke", 240.0D, 0.36D, 20.0D, "uchiha_amaterasu", SharinganStage.MANGEKYO, null, false),
    ITACHI("itachi", "Itachi", 260.0D, 0.35D, 17.0D, "uchiha_amaterasu", SharinganStage.MANGEKYO, null, false),
    OBITO("obito", "Obito", 280.0D, 0.36D, 18.0D, "uchiha_kamui_rl", SharinganStage.MANGEKYO, "gunbai", false),
    MADARA("madara", "Madara", 680.0D, 0.36D, 34.0D, "eye_chibaku_tensei", SharinganStage.RINNEGAN, "gunbai", false),
    ISSHIKI("isshiki", "Isshiki Otsutsuki", 1100.0D, 0.40D, 44.0D, "kokugan_cube_prison", SharinganStage.KOKUGAN, null, false),
    PAIN("pain", "Pain", 360.0D, 0.32D, 22.0D, "eye_shinra_tensei", SharinganStage.RINNEGAN, null, false),
    NEJI("neji", "Neji", 210.0D, 0.38D, 16.0D, "hyuga_eight_trigrams_ultimate", SharinganStage.BYAKUGAN, null, false),
    KISAME("kisame", "Kisame", 300.0D, 0.31D, 22.0D, "uchiha_great_fireball", null, "samehada", false),
    OROCHIMARU("orochimaru", "Orochimaru", 300.0D, 0.32D, 18.0D, "universal_edo_tensei", null, null, false),
    THOR("thor", "Thor", 420.0D, 0.33D, 28.0D, "tanri_thunder_ultimate", null, "mjolnir", true),
    KRATOS("kratos", "Kratos", 440.0D, 0.32D, 30.0D, "weapon_frost_ultimate", null, "leviathan_axe", true),
    POSEIDON("poseidon", "Poseidon", 430.0D, 0.32D, 29.0D, null, null, "poseidon_trident", true),
    ZABUZA("zabuza", "Zabuza Momochi", 320.0D, 0.36D, 24.0D, "universal_shadow_clone", null, "kubikiribocho", false);

    /**
     * Key matched by byId; each constant's id is distinct.
     */
    private final String id;
    private final String displayName;
    private final double health;
    private final double speed;
    private final double damage;
    /**
     * Skill registry id that sealDrop turns into a seal; null for POSEIDON.
     */
    private final String skillDrop;
    private final SharinganStage eyeDrop;
    /**
     * A name key matched by the string comparisons in weaponDrop, not an item registry id; null
     * means no weapon.
     */
    private final String weaponDrop;
    /**
     * True only for THOR, KRATOS and POSEIDON, and exposed through isAsgard.
     */
    private final boolean asgard;

    AnimeBossVariant(String id, String displayName, double health, double speed, double damage, String skillDrop, SharinganStage eyeDrop, String weaponDrop, boolean asgard) {
        this.id = id;
        this.displayName = displayName;
        this.health = health;
        this.speed = speed;
        this.damage = damage;
        this.skillDrop = skillDrop;
        this.eyeDrop = eyeDrop;
        this.weaponDrop = weaponDrop;
        this.asgard = asgard;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public double health() {
        return health;
    }

    public double speed() {
        return speed;
    }

    public double damage() {
        return damage;
    }

    public String skillDrop() {
        return skillDrop;
    }

    public SharinganStage eyeDrop() {
        return eyeDrop;
    }

    public boolean isAsgard() {
        return asgard;
    }

    /**
     * Compares the stored key against each known name. A null key, or a name with no branch, falls
     * through to ItemStack.EMPTY, so a new weapon key also needs a branch here.
     */
    public ItemStack weaponDrop() {
        if ("samehada".equals(weaponDrop)) {
            return new ItemStack(ModItems.SAMEHADA.get());
        }
        if ("leviathan_axe".equals(weaponDrop)) {
            return new ItemStack(ModItems.LEVIATHAN_AXE.get());
        }
        if ("poseidon_trident".equals(weaponDrop)) {
            return new ItemStack(ModItems.POSEIDON_TRIDENT.get());
        }
        if ("flying_raijin_kunai".equals(weaponDrop)) {
            return new ItemStack(ModItems.FLYING_RAIJIN_KUNAI.get());
        }
        if ("katana".equals(weaponDrop)) {
            return new ItemStack(ModItems.KATANA.get());
        }
        if ("kubikiribocho".equals(weaponDrop)) {
            return new ItemStack(ModItems.KUBIKIRIBOCHO.get());
        }
        if ("gunbai".equals(weaponDrop)) {
            return new ItemStack(ModItems.GUNBAI.get());
        }
        if ("mjolnir".equals(weaponDrop)) {
            return new ItemStack(thorWeapon());
        }
        return ItemStack.EMPTY;
    }

    /**
     * Gives the boss the same item it drops, as a separate stack from any returned by weaponDrop.
     */
    public ItemStack heldWeapon() {
        return weaponDrop();
    }

    private static Item thorWeapon() {
        return ModItems.MJOLNIR.get();
    }

    public ItemStack sealDrop() {
        if (this == MINATO) {
            // Math.random() below 0.55 picks rasengan, so about 55% rasengan and 45%
            // rasenshuriken. An id missing from the registry returns an empty stack rather than
            // the skillDrop fallback.
            String skillId = Math.random() < 0.55D ? "universal_rasengan" : "universal_rasenshuriken";
            DnaSkill skill = DnaSkillRegistry.byId(skillId);
            return skill == null ? ItemStack.EMPTY : SkillSealItem.create(ModItems.SKILL_SEAL.get(), skill);
        }
        if (this == ZABUZA) {
            // Weighted pick; an unknown skill id falls back to the regular skill drop
            int total = 0;
            // The weights add up to 30+24+16+12+9+6+3 = 100, so roll falls in 0..99.
            for (Object[] row : ZABUZA_SEALS) total += (int) row[1];
            int roll = (int) (Math.random() * total);
            for (Object[] row : ZABUZA_SEALS) {
                // Subtracting each weight until roll goes negative picks a row with chance
                // weight/total. For roll 60: 60-30=30, 30-24=6, 6-16=-10, so the suiryudan seal is
                // chosen.
                roll -= (int) row[1];
                if (roll < 0) {
                    DnaSkill picked = DnaSkillRegistry.byId((String) row[0]);
                    if (picked != null) {
                        return SkillSealItem.create(ModItems.SKILL_SEAL.get(), picked);
                    }
                    // Leaving the loop sends ZABUZA to the generic skillDrop seal below.
                    break;
                }
            }
        }
        // Reached by every variant other than MINATO, and by ZABUZA when its picked id is not
        // registered.
        DnaSkill skill = DnaSkillRegistry.byId(skillDrop);
        return skill == null ? ItemStack.EMPTY : SkillSealItem.create(ModItems.SKILL_SEAL.get(), skill);
    }

    /**
     * Rows of {skill id, weight}. Each weight must be an Integer, because sealDrop unboxes it with
     * an (int) cast.
     */
    private static final Object[][] ZABUZA_SEALS = {
            {"universal_shadow_clone", 30},
            {"universal_hidden_mist", 24},
            {"jutsu_suiton_suiryudan", 16},
            {"universal_kuchiyose", 12},
            {"universal_rasengan", 9},
            {"weapon_frost_bind", 6},
            {"universal_bijuu_bomb", 3},
    };

    public ItemStack trophyDrop() {
        // Only five variants give a trophy; the default branch gives the rest an empty stack.
        return switch (this) {
            case KRATOS -> new ItemStack(Items.NETHERITE_INGOT);
            case THOR -> new ItemStack(Items.NETHER_STAR);
            case MADARA -> new ItemStack(Items.ECHO_SHARD);
            case PAIN -> new ItemStack(Items.ECHO_SHARD);
            case ISSHIKI -> new ItemStack(Items.NETHER_STAR);
            default -> ItemStack.EMPTY;
        };
    }

    public static AnimeBossVariant byId(String id) {
        // Unknown or null ids resolve to NARUTO instead of null, so callers always get a variant.
        // A null id matches nothing, because it is the argument of equals, not the receiver.
        return Arrays.stream(values()).filter(variant -> variant.id.equals(id)).findFirst().orElse(NARUTO);
    }
}
