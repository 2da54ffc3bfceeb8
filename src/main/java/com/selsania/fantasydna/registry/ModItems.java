/*
 * Declares the mod's items and its single creative tab, both held in deferred registers under the
 * "fantasydna" namespace. Each field stores a RegistryObject handle whose supplier builds the
 * actual item later, when Forge fires the registry event. Three private helpers build the names
 * and suppliers for Bijuu spawn eggs, boss eggs and summoning contracts from an enum or id. The
 * tab's displayItems lambda resolves these handles, plus handles from ModOres and ModBlocks, in a
 * fixed order to fill the tab. It also builds extra stacks for each eye stage and for each skill
 * in DnaSkillRegistry that lacks its own scroll.
 */
package com.selsania.fantasydna.registry;

import com.selsania.fantasydna.bijuu.BijuuType;
import com.selsania.fantasydna.capability.DnaType;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.dna.DnaSkillRegistry;
import com.selsania.fantasydna.entity.AnimeBossVariant;
import com.selsania.fantasydna.item.AllDnaPotionItem;
import com.selsania.fantasydna.item.AsgardArmorItem;
import com.selsania.fantasydna.item.BaseDnaMachineItem;
import com.selsania.fantasydna.item.BijuuSkillScrollItem;
import com.selsania.fantasydna.item.BijuuSpawnEggItem;
import com.selsania.fantasydna.item.BijuuTrackerItem;
import com.selsania.fantasydna.item.BladeOfChaosItem;
import com.selsania.fantasydna.item.BossSpawnEggItem;
import com.selsania.fantasydna.item.DimensionNpcSpawnEggItem;
import com.selsania.fantasydna.item.DnaCombinerItem;
import com.selsania.fantasydna.item.DnaPotionItem;
import com.selsania.fantasydna.item.DraupnirSpearItem;
import com.selsania.fantasydna.item.EyeItem;
import com.selsania.fantasydna.item.EyeStationItem;
import com.selsania.fantasydna.item.EyeSyringeItem;
import com.selsania.fantasydna.item.FlyingGodKunaiItem;
import com.selsania.fantasydna.item.GunbaiItem;
import com.selsania.fantasydna.item.HealthPotionItem;
import com.selsania.fantasydna.item.HokageArmorItem;
import com.selsania.fantasydna.item.KatanaItem;
import com.selsania.fantasydna.item.KubikiribochoItem;
import com.selsania.fantasydna.item.KuchiyoseScrollItem;
import com.selsania.fantasydna.item.LeviathanAxeItem;
import com.selsania.fantasydna.item.ManaPotionItem;
import com.selsania.fantasydna.item.MjolnirItem;
import com.selsania.fantasydna.item.ModArmorMaterials;
import com.selsania.fantasydna.item.NinjaToolItem;
import com.selsania.fantasydna.item.PlainSwordItem;
import com.selsania.fantasydna.item.PoseidonTridentItem;
import com.selsania.fantasydna.item.SamehadaItem;
import com.selsania.fantasydna.item.SkillSealItem;
import com.selsania.fantasydna.item.SkillUpgradeItem;
import com.selsania.fantasydna.item.SummoningContractItem;
import com.selsania.fantasydna.item.SummoningContractType;
import com.selsania.fantasydna.item.UchihaEyeMachineItem;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Static fields initialize top to bottom when the class loads, so every register() call below runs
 * then. The suppliers passed to it run only later, during registration. ITEMS and CREATIVE_TABS
 * must be assigned before any register() call or helper that uses them, which is why they come
 * first.
 */
public class ModItems {

    /**
     * Deferred register for every item in this class. Entries exist only after the item registry
     * event has filled them, so a RegistryObject's get() is only usable from then on.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "fantasydna");
    /**
     * Separate deferred register for the creative tab, using the vanilla creative-tab registry key
     * instead of a Forge registry.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "fantasydna");

    /**
     * MJOLNIR, MJOLNIR_GOW and STORMBREAKER build the same MjolnirItem class with identical
     * properties and differ only in registry name. Item.Properties.durability also forces a stack
     * size of 1, and stacksTo with a damage value already set throws, so stacksTo(1) must stay
     * before durability in these chains.
     */
    public static final RegistryObject<Item> MJOLNIR = ITEMS.register("mjolnir",
            () -> new MjolnirItem(new Item.Properties().stacksTo(1).durability(2048).rarity(Rarity.EPIC)));

    public static final RegistryObject<Item> MJOLNIR_GOW = ITEMS.register("mjolnir_gow",
            () -> new MjolnirItem(new Item.Properties().stacksTo(1).durability(2048).rarity(Rarity.EPIC)));

    public static final RegistryObject<Item> STORMBREAKER = ITEMS.register("stormbreaker",
            () -> new MjolnirItem(new Item.Properties().stacksTo(1).durability(2048).rarity(Rarity.EPIC)));

    public static final RegistryObject<Item> LEVIATHAN_AXE = ITEMS.register("leviathan_axe",
            () -> new LeviathanAxeItem(new Item.Properties().stacksTo(1).durability(2100).rarity(Rarity.EPIC)));

    /**
     * The registry name and field use "raijin" while the class is FlyingGodKunaiItem; any resource
     * keyed on the name must use "flying_raijin_kunai".
     */
    public static final RegistryObject<Item> FLYING_RAIJIN_KUNAI = ITEMS.register("flying_raijin_kunai",
            () -> new FlyingGodKunaiItem(new Item.Properties().stacksTo(1).durability(512).rarity(Rarity.EPIC)));

    public static final RegistryObject<Item> KATANA = ITEMS.register("katana",
            () -> new KatanaItem(new Item.Properties().stacksTo(1).durability(1600).rarity(Rarity.EPIC)));

    public static final RegistryObject<Item> KUBIKIRIBOCHO = ITEMS.register("kubikiribocho",
            () -> new KubikiribochoItem(new Item.Properties().stacksTo(1).durability(2400).rarity(Rarity.EPIC)));

    /**
     * BLADE_OF_CHAOS is the only weapon here marked fireResistant, so its dropped entity survives
     * fire and lava while the others burn.
     */
    public static final RegistryObject<Item> BLADE_OF_CHAOS = ITEMS.register("blade_of_chaos",
            () -> new BladeOfChaosItem(new Item.Properties().stacksTo(1).durability(2400).rarity(Rarity.EPIC).fireResistant()));

    public static final RegistryObject<Item> GUNBAI = ITEMS.register("gunbai",
            () -> new GunbaiItem(new Item.Properties().stacksTo(1).durability(2400).rarity(Rarity.EPIC)));

    public static final RegistryObject<Item> DRAUPNIR_SPEAR = ITEMS.register("draupnir_spear",
            () -> new DraupnirSpearItem(new Item.Properties().stacksTo(1).durability(2600).rarity(Rarity.EPIC)));

    public static final RegistryObject<Item> SAMEHADA = ITEMS.register("samehada",
            () -> new SamehadaItem(new Item.Properties().stacksTo(1).durability(2200).rarity(Rarity.EPIC)));

    public static final RegistryObject<Item> POSEIDON_TRIDENT = ITEMS.register("poseidon_trident",
            () -> new PoseidonTridentItem(new Item.Properties().stacksTo(1).durability(2500).rarity(Rarity.EPIC)));

    /**
     * STEEL_SWORD and SILVER_SWORD share PlainSwordItem and identical properties, so they behave
     * the same and differ only by registry name.
     */
    public static final RegistryObject<Item> STEEL_SWORD = ITEMS.register("steel_sword",
            () -> new PlainSwordItem(new Item.Properties().stacksTo(1).durability(2000).rarity(Rarity.EPIC)));

    public static final RegistryObject<Item> SILVER_SWORD = ITEMS.register("silver_sword",
            () -> new PlainSwordItem(new Item.Properties().stacksTo(1).durability(2000).rarity(Rarity.EPIC)));

    /**
     * KUNAI and SHURIKEN stack to 16 and therefore set no durability, since a damage value and a
     * stack size above 1 cannot be combined on Item.Properties.
     */
    public static final RegistryObject<Item> KUNAI = ITEMS.register("kunai",
            () -> new NinjaToolItem(new Item.Properties().stacksTo(16).rarity(Rarity.EPIC)));

    public static final RegistryObject<Item> SHURIKEN = ITEMS.register("shuriken",
            () -> new NinjaToolItem(new Item.Properties().stacksTo(16).rarity(Rarity.EPIC)));

    /**
     * A plain Item carrying the vanilla rotten flesh food properties, so eating it gives the same
     * nutrition and effect chance as rotten flesh.
     */
    public static final RegistryObject<Item> WHITE_ZETSU_FLESH = ITEMS.register("white_zetsu_flesh",
            () -> new Item(new Item.Properties().food(Foods.ROTTEN_FLESH)));

    /**
     * The explicit durability wins over the material's value, because ArmorItem only fills in the
     * material's durability when none is set. getDurability(ModArmorMaterials.DURABILITY_MULTIPLIER)
     * multiplies the slot's base by 37. That gives helmet 11 × 37 = 407, chestplate 16 × 37 = 592,
     * leggings 15 × 37 = 555 and boots 13 × 37 = 481.
     */
    public static final RegistryObject<Item> ASGARD_GUARD_HELMET = ITEMS.register("asgard_guard_helmet",
            () -> new AsgardArmorItem(ModArmorMaterials.asgard(), ArmorItem.Type.HELMET,
                    new Item.Properties().rarity(Rarity.EPIC).durability(ArmorItem.Type.HELMET.getDurability(ModArmorMaterials.DURABILITY_MULTIPLIER))));

    public static final RegistryObject<Item> ASGARD_GUARD_CHESTPLATE = ITEMS.register("asgard_guard_chestplate",
            () -> new AsgardArmorItem(ModArmorMaterials.asgard(), ArmorItem.Type.CHESTPLATE,
                    new Item.Properties().rarity(Rarity.EPIC).durability(ArmorItem.Type.CHESTPLATE.getDurability(ModArmorMaterials.DURABILITY_MULTIPLIER))));

    public static final RegistryObject<Item> ASGARD_GUARD_LEGGINGS = ITEMS.register("asgard_guard_leggings",
            () -> new AsgardArmorItem(ModArmorMaterials.asgard(), ArmorItem.Type.LEGGINGS,
                    new Item.Properties().rarity(Rarity.EPIC).durability(ArmorItem.Type.LEGGINGS.getDurability(ModArmorMaterials.DURABILITY_MULTIPLIER))));

    public static final RegistryObject<Item> ASGARD_GUARD_BOOTS = ITEMS.register("asgard_guard_boots",
            () -> new AsgardArmorItem(ModArmorMaterials.asgard(), ArmorItem.Type.BOOTS,
                    new Item.Properties().rarity(Rarity.EPIC).durability(ArmorItem.Type.BOOTS.getDurability(ModArmorMaterials.DURABILITY_MULTIPLIER))));

    /**
     * The Konoha headband uses the hokage material but the same helmet durability as the Asgard
     * helmet, 11 × 37 = 407.
     */
    public static final RegistryObject<Item> KONOHA_HEADBAND = ITEMS.register("konoha_headband",
            () -> new HokageArmorItem(ModArmorMaterials.hokage(), ArmorItem.Type.HELMET,
                    new Item.Properties().rarity(Rarity.EPIC).durability(ArmorItem.Type.HELMET.getDurability(ModArmorMaterials.DURABILITY_MULTIPLIER))));

    /**
     * JONIN_CHESTPLATE passes a literal 30 instead of the shared multiplier, so its durability is
     * 16 × 30 = 480, lower than the 592 of the other chestplates. It is also RARE, not EPIC.
     */
    public static final RegistryObject<Item> JONIN_CHESTPLATE = ITEMS.register("jonin_chestplate",
            () -> new HokageArmorItem(ModArmorMaterials.hokage(), ArmorItem.Type.CHESTPLATE,
                    new Item.Properties().rarity(Rarity.RARE).durability(ArmorItem.Type.CHESTPLATE.getDurability(30))));

    /**
     * HOKAGE_CLOAK and HOKAGE_CHESTPLATE are built identically and both take the chest slot, so a
     * player can wear only one of them at a time.
     */
    public static final RegistryObject<Item> HOKAGE_CLOAK = ITEMS.register("hokage_cloak",
            () -> new HokageArmorItem(ModArmorMaterials.hokage(), ArmorItem.Type.CHESTPLATE,
                    new Item.Properties().rarity(Rarity.EPIC).durability(ArmorItem.Type.CHESTPLATE.getDurability(ModArmorMaterials.DURABILITY_MULTIPLIER))));

    public static final RegistryObject<Item> HOKAGE_CHESTPLATE = ITEMS.register("hokage_chestplate",
            () -> new HokageArmorItem(ModArmorMaterials.hokage(), ArmorItem.Type.CHESTPLATE,
                    new Item.Properties().rarity(Rarity.EPIC).durability(ArmorItem.Type.CHESTPLATE.getDurability(ModArmorMaterials.DURABILITY_MULTIPLIER))));

    public static final RegistryObject<Item> HOKAGE_LEGGINGS = ITEMS.register("hokage_leggings",
            () -> new HokageArmorItem(ModArmorMaterials.hokage(), ArmorItem.Type.LEGGINGS,
                    new Item.Properties().rarity(Rarity.EPIC).durability(ArmorItem.Type.LEGGINGS.getDurability(ModArmorMaterials.DURABILITY_MULTIPLIER))));

    public static final RegistryObject<Item> HOKAGE_BOOTS = ITEMS.register("hokage_boots",
            () -> new HokageArmorItem(ModArmorMaterials.hokage(), ArmorItem.Type.BOOTS,
                    new Item.Properties().rarity(Rarity.EPIC).durability(ArmorItem.Type.BOOTS.getDurability(ModArmorMaterials.DURABILITY_MULTIPLIER))));

    /**
     * Each DNA potion passes its DnaType to the shared DnaPotionItem class. Declaration order here
     * does not affect the tab, whose order comes only from displayItems.
     */
    public static final RegistryObject<Item> TANRI_DNA_POTION = ITEMS.register("tanri_dna_potion",
            () -> new DnaPotionItem(DnaType.TANRI, new Item.Properties().stacksTo(16)));

    /**
     * A second hokage helmet with the same 407 durability as the headband; it also takes the head
     * slot.
     */
    public static final RegistryObject<Item> HOKAGE_HAT = ITEMS.register("hokage_hat",
            () -> new HokageArmorItem(ModArmorMaterials.hokage(), ArmorItem.Type.HELMET,
                    new Item.Properties().rarity(Rarity.EPIC).durability(ArmorItem.Type.HELMET.getDurability(ModArmorMaterials.DURABILITY_MULTIPLIER))));

    public static final RegistryObject<Item> UCHIHA_DNA_POTION = ITEMS.register("uchiha_dna_potion",
            () -> new DnaPotionItem(DnaType.UCHIHA, new Item.Properties().stacksTo(16)));

    public static final RegistryObject<Item> HYUGA_DNA_POTION = ITEMS.register("hyuga_dna_potion",
            () -> new DnaPotionItem(DnaType.HYUGA, new Item.Properties().stacksTo(16)));

    /**
     * The all-DNA potion stacks to 1, unlike the single-type potions that stack to 16.
     */
    public static final RegistryObject<Item> ALL_DNA_POTION = ITEMS.register("all_dna_potion",
            () -> new AllDnaPotionItem(new Item.Properties().stacksTo(1)));

    public static final RegistryObject<Item> CHINOIKE_DNA_POTION = ITEMS.register("chinoike_dna_potion",
            () -> new DnaPotionItem(DnaType.CHINOIKE, new Item.Properties().stacksTo(16)));

    public static final RegistryObject<Item> MUTANT_DNA_POTION = ITEMS.register("mutant_dna_potion",
            () -> new DnaPotionItem(DnaType.MUTANT, new Item.Properties().stacksTo(16)));

    public static final RegistryObject<Item> WITCHER_DNA_POTION = ITEMS.register("witcher_dna_potion",
            () -> new DnaPotionItem(DnaType.WITCHER, new Item.Properties().stacksTo(16)));

    public static final RegistryObject<Item> PALADIN_DNA_POTION = ITEMS.register("paladin_dna_potion",
            () -> new DnaPotionItem(DnaType.PALADIN, new Item.Properties().stacksTo(16)));

    public static final RegistryObject<Item> WIZARD_DNA_POTION = ITEMS.register("wizard_dna_potion",
            () -> new DnaPotionItem(DnaType.WIZARD, new Item.Properties().stacksTo(16)));

    public static final RegistryObject<Item> MANA_POTION = ITEMS.register("mana_potion",
            () -> new ManaPotionItem(new Item.Properties().stacksTo(16)));

    public static final RegistryObject<Item> HEALTH_POTION = ITEMS.register("health_potion",
            () -> new HealthPotionItem(new Item.Properties().stacksTo(16)));

    public static final RegistryObject<Item> SKILL_SEAL = ITEMS.register("skill_seal",
            () -> new SkillSealItem(new Item.Properties().stacksTo(16)));

    public static final RegistryObject<Item> SKILL_UPGRADE = ITEMS.register("skill_upgrade",
            () -> new SkillUpgradeItem(new Item.Properties().stacksTo(16).rarity(Rarity.RARE)));

    public static final RegistryObject<Item> EYE = ITEMS.register("eye",
            () -> new EyeItem(new Item.Properties().stacksTo(16)));

    /**
     * The syringe is the only non-weapon tool with durability, 16 uses. Durability keeps its stack
     * size at 1.
     */
    public static final RegistryObject<Item> EYE_SYRINGE = ITEMS.register("eye_syringe",
            () -> new EyeSyringeItem(new Item.Properties().stacksTo(1).durability(16)));

    public static final RegistryObject<Item> DNA_COMBINER = ITEMS.register("dna_combiner",
            () -> new DnaCombinerItem(new Item.Properties().stacksTo(1)));

    /**
     * Each machine gets the RegistryObject of its matching potion rather than an Item, so it can
     * resolve the potion after registration. The potion field is declared above, so the handle is
     * already assigned here. The Tanri machine is EPIC while the other seven are RARE.
     */
    public static final RegistryObject<Item> TANRI_DNA_MACHINE = ITEMS.register("tanri_dna_machine",
            () -> new BaseDnaMachineItem(BaseDnaMachineItem.MachineType.TANRI,
                    TANRI_DNA_POTION, new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    public static final RegistryObject<Item> UCHIHA_DNA_MACHINE = ITEMS.register("uchiha_dna_machine",
            () -> new BaseDnaMachineItem(BaseDnaMachineItem.MachineType.UCHIHA,
                    UCHIHA_DNA_POTION, new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    public static final RegistryObject<Item> HYUGA_DNA_MACHINE = ITEMS.register("hyuga_dna_machine",
            () -> new BaseDnaMachineItem(BaseDnaMachineItem.MachineType.HYUGA,
                    HYUGA_DNA_POTION, new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    public static final RegistryObject<Item> CHINOIKE_DNA_MACHINE = ITEMS.register("chinoike_dna_machine",
            () -> new BaseDnaMachineItem(BaseDnaMachineItem.MachineType.CHINOIKE,
                    CHINOIKE_DNA_POTION, new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    public static final RegistryObject<Item> MUTANT_DNA_MACHINE = ITEMS.register("mutant_dna_machine",
            () -> new BaseDnaMachineItem(BaseDnaMachineItem.MachineType.MUTANT,
                    MUTANT_DNA_POTION, new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    public static final RegistryObject<Item> WITCHER_DNA_MACHINE = ITEMS.register("witcher_dna_machine",
            () -> new BaseDnaMachineItem(BaseDnaMachineItem.MachineType.WITCHER,
                    WITCHER_DNA_POTION, new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    public static final RegistryObject<Item> PALADIN_DNA_MACHINE = ITEMS.register("paladin_dna_machine",
            () -> new BaseDnaMachineItem(BaseDnaMachineItem.MachineType.PALADIN,
                    PALADIN_DNA_POTION, new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    public static final RegistryObject<Item> WIZARD_DNA_MACHINE = ITEMS.register("wizard_dna_machine",
            () -> new BaseDnaMachineItem(BaseDnaMachineItem.MachineType.WIZARD,
                    WIZARD_DNA_POTION, new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    public static final RegistryObject<Item> EYE_STATION = ITEMS.register("eye_station",
            () -> new EyeStationItem(new Item.Properties().stacksTo(1)));

    public static final RegistryObject<Item> UCHIHA_EYE_MACHINE = ITEMS.register("uchiha_eye_machine",
            () -> new UchihaEyeMachineItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    public static final RegistryObject<Item> KUCHIYOSE_SCROLL = ITEMS.register("kuchiyose_scroll",
            () -> new KuchiyoseScrollItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    /**
     * Each skill scroll stores a skill id string. Each id must also appear in the
     * dedicatedScrollSkills set in the tab builder, or that skill gets both this scroll and a
     * generic skill seal in the tab.
     */
    public static final RegistryObject<Item> GEDO_MAZO_SCROLL = ITEMS.register("gedo_mazo_scroll",
            () -> new BijuuSkillScrollItem("universal_gedo_mazo",
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    public static final RegistryObject<Item> EIGHT_TRIGRAMS_SEALING_SCROLL = ITEMS.register("eight_trigrams_sealing_scroll",
            () -> new BijuuSkillScrollItem("universal_eight_trigrams_seal",
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    public static final RegistryObject<Item> JINCHURIKI_SCROLL = ITEMS.register("jinchuriki_scroll",
            () -> new BijuuSkillScrollItem("universal_jinchuriki",
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    public static final RegistryObject<Item> BIJUU_BOMB_SCROLL = ITEMS.register("bijuu_bomb_scroll",
            () -> new BijuuSkillScrollItem("universal_bijuu_bomb",
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    public static final RegistryObject<Item> KIRIGAKURE_SCROLL = ITEMS.register("kirigakure_scroll",
            () -> new BijuuSkillScrollItem("universal_hidden_mist",
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    /**
     * This id starts with "eye_" rather than "universal_"; the exclusion set lists it in the same
     * form.
     */
    public static final RegistryObject<Item> MUGEN_TSUKUYOMI_SCROLL = ITEMS.register("mugen_tsukuyomi_scroll",
            () -> new BijuuSkillScrollItem("eye_mugen_tsukuyomi",
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    public static final RegistryObject<Item> BIJUU_TRACKER_MAP = ITEMS.register("bijuu_tracker_map",
            () -> new BijuuTrackerItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    /**
     * The ten Bijuu eggs are built through bijuuEgg, which takes its registry name from the enum.
     * The helper is declared below, but static methods have no declaration-order limit. It only
     * needs ITEMS, which is already assigned.
     */
    public static final RegistryObject<Item> SHUKAKU_SPAWN_EGG = bijuuEgg(BijuuType.SHUKAKU);

    public static final RegistryObject<Item> MATATABI_SPAWN_EGG = bijuuEgg(BijuuType.MATATABI);

    public static final RegistryObject<Item> ISOBU_SPAWN_EGG = bijuuEgg(BijuuType.ISOBU);

    public static final RegistryObject<Item> SON_GOKU_SPAWN_EGG = bijuuEgg(BijuuType.SON_GOKU);

    public static final RegistryObject<Item> KOKUO_SPAWN_EGG = bijuuEgg(BijuuType.KOKUO);

    public static final RegistryObject<Item> SAIKEN_SPAWN_EGG = bijuuEgg(BijuuType.SAIKEN);

    public static final RegistryObject<Item> CHOMEI_SPAWN_EGG = bijuuEgg(BijuuType.CHOMEI);

    public static final RegistryObject<Item> GYUKI_SPAWN_EGG = bijuuEgg(BijuuType.GYUKI);

    public static final RegistryObject<Item> KURAMA_SPAWN_EGG = bijuuEgg(BijuuType.KURAMA);

    public static final RegistryObject<Item> TEN_TAILS_SPAWN_EGG = bijuuEgg(BijuuType.TEN_TAILS);

    /**
     * Builds the registry name as type.id() + "_spawn_egg"; an id of "x" registers "x_spawn_egg".
     * Two BijuuType constants with the same id would register one name twice, which
     * DeferredRegister rejects. The type is captured by the supplier, so each egg's item knows its
     * Bijuu.
     */
    private static RegistryObject<Item> bijuuEgg(BijuuType type) {
        return ITEMS.register(type.id() + "_spawn_egg",
                () -> new BijuuSpawnEggItem(type, new Item.Properties().stacksTo(16).rarity(Rarity.EPIC)));
    }

    /**
     * The name string and contract type are passed separately, so a new contract must keep both in
     * step. "toad" registers as "toad_summoning_contract".
     */
    public static final RegistryObject<Item> TOAD_SUMMONING_CONTRACT =
            contract("toad", SummoningContractType.TOAD);

    public static final RegistryObject<Item> SNAKE_SUMMONING_CONTRACT =
            contract("snake", SummoningContractType.SNAKE);

    public static final RegistryObject<Item> SLUG_SUMMONING_CONTRACT =
            contract("slug", SummoningContractType.SLUG);

    public static final RegistryObject<Item> HAWK_SUMMONING_CONTRACT =
            contract("hawk", SummoningContractType.HAWK);

    public static final RegistryObject<Item> WOOD_GOLEM_SUMMONING_CONTRACT =
            contract("wood_golem", SummoningContractType.WOOD_GOLEM);

    /**
     * ForgeSpawnEggItem takes the entity's RegistryObject as a supplier, so the entity type is
     * looked up when the egg is used, not during item registration. Both color arguments are
     * 0xFFFFFF, so the egg renders in a single color.
     */
    public static final RegistryObject<Item> ROGUE_NINJA_SPAWN_EGG = ITEMS.register(
            "rogue_ninja_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ROGUE_NINJA, 0xFFFFFF, 0xFFFFFF, new Item.Properties()));

    public static final RegistryObject<Item> BLACK_ZETSU_SPAWN_EGG = ITEMS.register(
            "black_zetsu_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.BLACK_ZETSU, 0xFFFFFF, 0xFFFFFF, new Item.Properties().rarity(Rarity.EPIC)));

    public static final RegistryObject<Item> WHITE_ZETSU_SPAWN_EGG = ITEMS.register(
            "white_zetsu_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.WHITE_ZETSU, 0xFFFFFF, 0xFFFFFF, new Item.Properties()));

    public static final RegistryObject<Item> CLAN_MEMBER_SPAWN_EGG = ITEMS.register(
            "clan_member_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.CLAN_MEMBER, 0xFFFFFF, 0xFFFFFF, new Item.Properties()));

    /**
     * Unlike the other eggs, this one gets an array of string ids instead of an entity handle. How
     * DimensionNpcSpawnEggItem chooses among them is decided in that class.
     */
    public static final RegistryObject<Item> ASGARDIANS_SPAWN_EGG = ITEMS.register(
            "asgardians_spawn_egg",
            () -> new DimensionNpcSpawnEggItem(new String[]{"asgardian", "asgardian2"}, new Item.Properties()));

    public static final RegistryObject<Item> KONOHA_NINJA_SPAWN_EGG = ITEMS.register(
            "konoha_ninja_spawn_egg",
            () -> new DimensionNpcSpawnEggItem(new String[]{"ninja1", "ninja2", "ninja3", "ninja4"}, new Item.Properties()));

    /**
     * Sixteen boss eggs, one per AnimeBossVariant listed; each registry name is built by bossEgg.
     */
    public static final RegistryObject<Item> NARUTO_BOSS_EGG = bossEgg(AnimeBossVariant.NARUTO);
    public static final RegistryObject<Item> MINATO_BOSS_EGG = bossEgg(AnimeBossVariant.MINATO);
    public static final RegistryObject<Item> TOBIRAMA_BOSS_EGG = bossEgg(AnimeBossVariant.TOBIRAMA);
    public static final RegistryObject<Item> SASUKE_BOSS_EGG = bossEgg(AnimeBossVariant.SASUKE);
    public static final RegistryObject<Item> ITACHI_BOSS_EGG = bossEgg(AnimeBossVariant.ITACHI);
    public static final RegistryObject<Item> OBITO_BOSS_EGG = bossEgg(AnimeBossVariant.OBITO);
    public static final RegistryObject<Item> MADARA_BOSS_EGG = bossEgg(AnimeBossVariant.MADARA);
    public static final RegistryObject<Item> PAIN_BOSS_EGG = bossEgg(AnimeBossVariant.PAIN);
    public static final RegistryObject<Item> NEJI_BOSS_EGG = bossEgg(AnimeBossVariant.NEJI);
    public static final RegistryObject<Item> KISAME_BOSS_EGG = bossEgg(AnimeBossVariant.KISAME);
    public static final RegistryObject<Item> OROCHIMARU_BOSS_EGG = bossEgg(AnimeBossVariant.OROCHIMARU);
    public static final RegistryObject<Item> THOR_BOSS_EGG = bossEgg(AnimeBossVariant.THOR);
    public static final RegistryObject<Item> KRATOS_BOSS_EGG = bossEgg(AnimeBossVariant.KRATOS);
    public static final RegistryObject<Item> POSEIDON_BOSS_EGG = bossEgg(AnimeBossVariant.POSEIDON);
    public static final RegistryObject<Item> ZABUZA_BOSS_EGG = bossEgg(AnimeBossVariant.ZABUZA);
    public static final RegistryObject<Item> ISSHIKI_BOSS_EGG = bossEgg(AnimeBossVariant.ISSHIKI);

    /**
     * Builds the name as variant.id() + "_boss_egg" and stacks to 16. The same duplicate-name rule
     * as bijuuEgg applies.
     */
    private static RegistryObject<Item> bossEgg(AnimeBossVariant variant) {
        return ITEMS.register(variant.id() + "_boss_egg",
                () -> new BossSpawnEggItem(variant, new Item.Properties().stacksTo(16)));
    }

    /**
     * Contracts stack to 1 with UNCOMMON rarity.
     */
    private static RegistryObject<Item> contract(String id, SummoningContractType type) {
        return ITEMS.register(id + "_summoning_contract",
                () -> new SummoningContractItem(type, new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    }

    /**
     * The tab's title is a translation key, so the shown name comes from the language files. The
     * icon is a supplier, so MJOLNIR is resolved only when the icon is drawn, after registration.
     */
    public static final RegistryObject<CreativeModeTab> TAB = CREATIVE_TABS.register("fantasy_dna",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.fantasydna"))
                    .icon(() -> MJOLNIR.get().getDefaultInstance())
                    .displayItems((params, output) -> {
                        // displayItems runs only when the tab's contents are built, after all
                        // registries are filled, so each get() here resolves. The order of accept
                        // calls is the order shown in the tab. An item missing from this list
                        // stays registered and usable but does not appear here. The plain
                        // SKILL_SEAL and EYE items appear only through the stamped stacks at the
                        // end.
                        output.accept(MJOLNIR.get());
                        output.accept(MJOLNIR_GOW.get());
                        output.accept(STORMBREAKER.get());
                        output.accept(LEVIATHAN_AXE.get());
                        output.accept(FLYING_RAIJIN_KUNAI.get());
                        output.accept(KATANA.get());
                        output.accept(KUBIKIRIBOCHO.get());
                        output.accept(DRAUPNIR_SPEAR.get());
                        output.accept(BLADE_OF_CHAOS.get());
                        output.accept(GUNBAI.get());
                        output.accept(SAMEHADA.get());
                        output.accept(POSEIDON_TRIDENT.get());
                        output.accept(STEEL_SWORD.get());
                        output.accept(SILVER_SWORD.get());
                        output.accept(KUNAI.get());
                        output.accept(SHURIKEN.get());
                        output.accept(WHITE_ZETSU_FLESH.get());
                        output.accept(ASGARD_GUARD_HELMET.get());
                        output.accept(ASGARD_GUARD_CHESTPLATE.get());
                        output.accept(ASGARD_GUARD_LEGGINGS.get());
                        output.accept(ASGARD_GUARD_BOOTS.get());
                        output.accept(KONOHA_HEADBAND.get());
                        output.accept(JONIN_CHESTPLATE.get());
                        output.accept(HOKAGE_CLOAK.get());
                        output.accept(HOKAGE_HAT.get());
                        output.accept(HOKAGE_CHESTPLATE.get());
                        output.accept(HOKAGE_LEGGINGS.get());
                        output.accept(HOKAGE_BOOTS.get());
                        output.accept(TANRI_DNA_POTION.get());
                        output.accept(UCHIHA_DNA_POTION.get());
                        output.accept(HYUGA_DNA_POTION.get());
                        output.accept(ALL_DNA_POTION.get());
                        output.accept(CHINOIKE_DNA_POTION.get());
                        output.accept(MUTANT_DNA_POTION.get());
                        output.accept(WITCHER_DNA_POTION.get());
                        output.accept(PALADIN_DNA_POTION.get());
                        output.accept(WIZARD_DNA_POTION.get());
                        output.accept(MANA_POTION.get());
                        output.accept(HEALTH_POTION.get());
                        output.accept(DNA_COMBINER.get());
                        output.accept(TANRI_DNA_MACHINE.get());
                        output.accept(UCHIHA_DNA_MACHINE.get());
                        output.accept(HYUGA_DNA_MACHINE.get());
                        output.accept(CHINOIKE_DNA_MACHINE.get());
                        output.accept(MUTANT_DNA_MACHINE.get());
                        output.accept(WITCHER_DNA_MACHINE.get());
                        output.accept(PALADIN_DNA_MACHINE.get());
                        output.accept(WIZARD_DNA_MACHINE.get());
                        output.accept(EYE_STATION.get());
                        output.accept(UCHIHA_EYE_MACHINE.get());
                        output.accept(BIJUU_TRACKER_MAP.get());
                        output.accept(ROGUE_NINJA_SPAWN_EGG.get());
                        output.accept(WHITE_ZETSU_SPAWN_EGG.get());
                        output.accept(CLAN_MEMBER_SPAWN_EGG.get());
                        output.accept(ASGARDIANS_SPAWN_EGG.get());
                        output.accept(KONOHA_NINJA_SPAWN_EGG.get());
                        // Ore block items come from ModOres.TAB_ORDER and materials from
                        // ModOres.MATERIAL_ORDER. Their position and order in the tab depend on
                        // those lists, not on this file.
                        for (RegistryObject<Item> oreBlock : ModOres.TAB_ORDER) {
                            output.accept(oreBlock.get());
                        }
                        for (RegistryObject<Item> material : ModOres.MATERIAL_ORDER) {
                            output.accept(material.get());
                        }
                        // The black Zetsu egg is placed apart from the other NPC eggs, just ahead
                        // of the boss eggs.
                        output.accept(BLACK_ZETSU_SPAWN_EGG.get());
                        output.accept(NARUTO_BOSS_EGG.get());
                        output.accept(MINATO_BOSS_EGG.get());
                        output.accept(TOBIRAMA_BOSS_EGG.get());
                        output.accept(SASUKE_BOSS_EGG.get());
                        output.accept(ITACHI_BOSS_EGG.get());
                        output.accept(OBITO_BOSS_EGG.get());
                        output.accept(MADARA_BOSS_EGG.get());
                        output.accept(PAIN_BOSS_EGG.get());
                        output.accept(NEJI_BOSS_EGG.get());
                        output.accept(KISAME_BOSS_EGG.get());
                        output.accept(OROCHIMARU_BOSS_EGG.get());
                        output.accept(THOR_BOSS_EGG.get());
                        output.accept(KRATOS_BOSS_EGG.get());
                        output.accept(POSEIDON_BOSS_EGG.get());
                        output.accept(ZABUZA_BOSS_EGG.get());
                        output.accept(ISSHIKI_BOSS_EGG.get());
                        output.accept(SHUKAKU_SPAWN_EGG.get());
                        output.accept(MATATABI_SPAWN_EGG.get());
                        output.accept(ISOBU_SPAWN_EGG.get());
                        output.accept(SON_GOKU_SPAWN_EGG.get());
                        output.accept(KOKUO_SPAWN_EGG.get());
                        output.accept(SAIKEN_SPAWN_EGG.get());
                        output.accept(CHOMEI_SPAWN_EGG.get());
                        output.accept(GYUKI_SPAWN_EGG.get());
                        output.accept(KURAMA_SPAWN_EGG.get());
                        output.accept(TEN_TAILS_SPAWN_EGG.get());
                        output.accept(TOAD_SUMMONING_CONTRACT.get());
                        output.accept(SNAKE_SUMMONING_CONTRACT.get());
                        output.accept(SLUG_SUMMONING_CONTRACT.get());
                        output.accept(HAWK_SUMMONING_CONTRACT.get());
                        output.accept(WOOD_GOLEM_SUMMONING_CONTRACT.get());
                        output.accept(EYE_SYRINGE.get());
                        // Realm portal block items are registered in ModBlocks and only listed
                        // here, after the matching contracts.
                        output.accept(ModBlocks.TOAD_REALM_PORTAL_ITEM.get());
                        output.accept(ModBlocks.SNAKE_REALM_PORTAL_ITEM.get());
                        output.accept(ModBlocks.SLUG_REALM_PORTAL_ITEM.get());
                        output.accept(ModBlocks.HAWK_REALM_PORTAL_ITEM.get());
                        output.accept(ModBlocks.WOOD_GOLEM_REALM_PORTAL_ITEM.get());

                        // Adds one eye stack per stage in EyeItem.CREATIVE_ORDER, all built on the
                        // single EYE item. Each stage therefore shows as its own entry, while only
                        // one eye item is registered.
                        for (SharinganStage stage : EyeItem.CREATIVE_ORDER) {
                            output.accept(EyeItem.create(EYE.get(), stage));
                        }

                        // These three stages are added through the longer EyeItem.create overload
                        // with the arguments 0 and true, separately from the stage loop.
                        output.accept(EyeItem.create(EYE.get(), SharinganStage.RINNEGAN, 0, true));
                        output.accept(EyeItem.create(EYE.get(), SharinganStage.SIX_TOMOE_RINNEGAN, 0, true));
                        output.accept(EyeItem.create(EYE.get(), SharinganStage.RINNE_SHARINGAN, 0, true));
                        output.accept(SKILL_UPGRADE.get());
                        output.accept(KUCHIYOSE_SCROLL.get());
                        output.accept(GEDO_MAZO_SCROLL.get());
                        output.accept(EIGHT_TRIGRAMS_SEALING_SCROLL.get());
                        output.accept(JINCHURIKI_SCROLL.get());
                        output.accept(BIJUU_BOMB_SCROLL.get());
                        output.accept(KIRIGAKURE_SCROLL.get());
                        output.accept(MUGEN_TSUKUYOMI_SCROLL.get());
                        // Skills that already have their own scroll item get no generic skill seal
                        Set<String> dedicatedScrollSkills = Set.of(
                                "universal_gedo_mazo",
                                "universal_eight_trigrams_seal",
                                "universal_jinchuriki",
                                "universal_bijuu_bomb",
                                "universal_hidden_mist",
                                "eye_mugen_tsukuyomi"
                        );
                        // Adds one skill seal stack for each skill DnaSkillRegistry.all() returns,
                        // in its iteration order, skipping the ids in dedicatedScrollSkills. An
                        // empty registry adds no seals. Set.of throws on a duplicated element, so
                        // each id may appear in that set only once. The set is rebuilt each time
                        // the tab contents are built.
                        DnaSkillRegistry.all().stream()
                                .filter(skill -> !dedicatedScrollSkills.contains(skill.id()))
                                .forEach(skill -> output.accept(SkillSealItem.create(SKILL_SEAL.get(), skill)));
                    })
                    .build());
}
