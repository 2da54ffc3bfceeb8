/*
 * Adds one skill upgrade item to six chest loot tables with a 10% chance per chest. doApply
 * filters on the queried table id, rolls once, and appends a fresh single upgrade stack. codec()
 * returns the memoized CODEC, which serializes only the loot conditions.
 */
package com.selsania.fantasydna.loot;

import com.google.common.base.Suppliers;
import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.registry.ModItems;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;

/** Adds rare skill upgrade drops to structure loot. */
public class SkillUpgradeLootModifier extends LootModifier {
    public static final Supplier<MapCodec<SkillUpgradeLootModifier>> CODEC = Suppliers.memoize(() ->
            RecordCodecBuilder.mapCodec(inst -> codecStart(inst).apply(inst, SkillUpgradeLootModifier::new)));

    /**
     * The comparison is inclusive: a nextFloat() of 0.10 or below passes, so roughly one matching
     * chest in ten gets an upgrade.
     */
    private static final float CHANCE = 0.10F;

    /**
     * Every id here is also in MutantLootModifier's targets, so if both modifiers are active, one
     * chest can gain an upgrade from each.
     */
    private static final Set<ResourceLocation> TARGETS = Set.of(
            Ids.parse("chests/desert_pyramid"),
            Ids.parse("chests/jungle_temple"),
            Ids.parse("chests/woodland_mansion"),
            Ids.parse("chests/bastion_treasure"),
            Ids.parse("chests/end_city_treasure"),
            Ids.parse("chests/stronghold_corridor"));

    public SkillUpgradeLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected @NotNull ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        ResourceLocation table = context.getQueriedLootTableId();
        // A null id is treated like a non-target table, and the loot is returned untouched.
        if (table == null || !TARGETS.contains(table)) return loot;
        if (context.getRandom().nextFloat() <= CHANCE) {
            loot.add(new ItemStack(ModItems.SKILL_UPGRADE.get()));
        }
        return loot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC.get();
    }
}
