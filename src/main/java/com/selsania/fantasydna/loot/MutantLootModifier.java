/*
 * Adds at most one extra item to a fixed set of chest loot tables, rolled independently for each
 * matching chest. doApply first drops any table not in TARGETS, then passes a 35% random check,
 * then asks reward for an item and appends it only if it is not empty. reward splits a six-way
 * roll between a scroll-only skill seal, the Mutant DNA potion and a skill upgrade, and it uses
 * seal to turn a skill id into a seal stack. codec() hands back the memoized CODEC, which carries
 * only the loot conditions.
 */
package com.selsania.fantasydna.loot;

import com.google.common.base.Suppliers;
import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.dna.ClanSkillLadder;
import com.selsania.fantasydna.dna.DnaSkill;
import com.selsania.fantasydna.dna.DnaSkillRegistry;
import com.selsania.fantasydna.item.SkillSealItem;
import com.selsania.fantasydna.registry.ModItems;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;

/**
 * Adds rare skill seals, skill upgrades and the Mutant DNA Potion to
 * structure loot.
 */
public class MutantLootModifier extends LootModifier {
    /**
     * Memoized so the codec is built once, on the first get(); codecStart reads only the
     * conditions array, so the modifier JSON has no other fields.
     */
    public static final Supplier<MapCodec<MutantLootModifier>> CODEC = Suppliers.memoize(() ->
            RecordCodecBuilder.mapCodec(inst -> codecStart(inst).apply(inst, MutantLootModifier::new)));

    /**
     * nextFloat() returns values in [0, 1), and doApply skips when the value is greater than this,
     * so about 35% of matching chests get a reward.
     */
    private static final float CHANCE = 0.35F;

    private static final Set<ResourceLocation> TARGETS = Set.of(
            Ids.parse("chests/village/village_weaponsmith"),
            Ids.parse("chests/village/village_toolsmith"),
            Ids.parse("chests/village/village_armorer"),
            Ids.parse("chests/desert_pyramid"),
            Ids.parse("chests/jungle_temple"),
            Ids.parse("chests/stronghold_corridor"),
            Ids.parse("chests/simple_dungeon"),
            Ids.parse("chests/woodland_mansion"),
            Ids.parse("chests/bastion_treasure"),
            Ids.parse("chests/end_city_treasure"));

    public MutantLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected @NotNull ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        ResourceLocation table = context.getQueriedLootTableId();
        // A null table id is treated like a non-target table, and the loot comes back unchanged.
        if (table == null || !TARGETS.contains(table)) return loot;
        RandomSource random = context.getRandom();
        // The chance roll comes after the table filter, so random numbers are drawn only for
        // target chests.
        if (random.nextFloat() > CHANCE) return loot;

        ItemStack reward = reward(random);
        // seal returns EMPTY for an unknown skill id; the check keeps that empty stack out of the
        // chest, so that roll adds nothing.
        if (!reward.isEmpty()) loot.add(reward);
        return loot;
    }

    private static ItemStack reward(RandomSource random) {
        // roll is in 0..5, so rolls 0–2 try a seal, roll 3 gives the Mutant DNA potion, and rolls
        // 4–5 give a skill upgrade.
        int roll = random.nextInt(6);
        // Half of the rolls try a scroll-only skill seal first.
        if (roll <= 2) {
            List<String> candidates = ClanSkillLadder.allScrollOnly();
            if (!candidates.isEmpty()) return seal(candidates.get(random.nextInt(candidates.size())));
        }
        // When no scroll-only candidates exist, rolls 0–2 reach this line and are not 3, so they
        // become skill upgrades; in that case 5 of 6 rolls give an upgrade.
        return roll == 3 ? new ItemStack(ModItems.MUTANT_DNA_POTION.get())
                : new ItemStack(ModItems.SKILL_UPGRADE.get());
    }

    private static ItemStack seal(String skillId) {
        DnaSkill skill =
                DnaSkillRegistry.byId(skillId);
        // An id the registry does not know gives EMPTY instead of a seal with no skill.
        if (skill == null) return ItemStack.EMPTY;
        return SkillSealItem.create(ModItems.SKILL_SEAL.get(), skill);
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC.get();
    }
}
