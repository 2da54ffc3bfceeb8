/*
 * Adds two codecs, mutant_loot and skill_upgrade_loot, to a deferred register keyed to Forge's
 * global loot modifier serializers in the fantasydna namespace. Each RegistryObject is the handle
 * to its codec once the register has run.
 */
package com.selsania.fantasydna.registry;

import com.selsania.fantasydna.loot.MutantLootModifier;
import com.selsania.fantasydna.loot.SkillUpgradeLootModifier;
import com.mojang.serialization.MapCodec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Codecs of the global loot modifiers. The "type" of each data/fantasydna/loot_modifiers file
 * names one of these, e.g. "fantasydna:mutant_loot".
 */
public final class ModLootModifiers {
    /**
     * The namespace given here is the part before the colon in every id registered below.
     */
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "fantasydna");

    public static final RegistryObject<MapCodec<MutantLootModifier>> MUTANT_LOOT =
            LOOT_MODIFIERS.register("mutant_loot", MutantLootModifier.CODEC);

    public static final RegistryObject<MapCodec<SkillUpgradeLootModifier>> SKILL_UPGRADE_LOOT =
            LOOT_MODIFIERS.register("skill_upgrade_loot", SkillUpgradeLootModifier.CODEC);

    /**
     * Holds only static fields; the private constructor keeps the class from being instantiated.
     */
    private ModLootModifiers() {}
}
