/*
 * Checks that the loaded loot modifiers add extras to some chest tables and not to others, by
 * reading the rates from many simulated chests. The test builds a LootModifierManager over server
 * data and calls roll once per table. roll hands the modifiers the same one-stack loot list a
 * thousand times with a seeded random, and counts whatever they append after that first stack. One
 * map holds all the counts: item keys hold per-item tallies, and the null key holds the number of
 * chests that got anything. Callers therefore take the null key out or read it before they look at
 * item keys.
 */
package com.selsania.fantasydna.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.registry.ModItems;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.common.loot.LootModifierManager;

import org.junit.jupiter.api.Test;

/** Job 47: the two loot modifiers, read from their data files, add to structure chests only. */
class StructureLootTest extends ModGame {

    @Test
    void structureChestsGainSealsUpgradesAndMutantPotionsAndOtherChestsNothing() throws IOException {
        freshPlayer();
        LootModifierManager loot = new LootModifierManager(new ReloadableResourceManager(PackType.SERVER_DATA));
        // Exactly two modifiers must load, since the rate bounds below assume only these two can
        // add items.
        assertEquals(2, loot.getAllLootMods().size());

        // 1000 desert pyramid chests: about 41% get something extra (35% Mutant, 10% upgrade).
        Map<Item, Integer> extras = roll(loot, "chests/desert_pyramid", 1000);
        // remove rather than get, so that the null tally is not counted as a fourth key by the
        // size check further down. The unboxing is safe because roll always puts the null key.
        int chests = extras.remove(null);
        // About 410 of 1000 chests are expected, so 340..490 leaves room for chance. The seed
        // comes from the table name, so a given run repeats exactly.
        assertTrue(chests > 340 && chests < 490, "chests with extras: " + chests);
        assertTrue(extras.keySet().containsAll(java.util.List.of(ModItems.SKILL_SEAL.get(),
                ModItems.SKILL_UPGRADE.get(), ModItems.MUTANT_DNA_POTION.get())), extras.toString());
        assertEquals(3, extras.size());

        // A weaponsmith's chest only has the Mutant modifier; a plain house chest gets nothing.
        int smith = roll(loot, "chests/village/village_weaponsmith", 1000).get(null);
        // Expected about 35% of 1000, that is 350, so the bounds are 290..410.
        assertTrue(smith > 290 && smith < 410, "weaponsmith chests with extras: " + smith);
        // Even across 300 chests the plain house table must gain nothing at all.
        assertEquals(0, roll(loot, "chests/village/village_plains_house", 300).get(null));
    }

    /** Rolls the table's chests; counts each extra item, and under null the chests that got any. */
    private static Map<Item, Integer> roll(LootModifierManager loot, String table, int chests) {
        // Seeding from the table name's hashCode makes each table's rolls repeatable while still
        // differing between tables.
        RandomSource random = RandomSource.create(table.hashCode());
        Map<Item, Integer> extras = new HashMap<>();
        // The null key starts at 0, so callers can unbox get(null) even when no chest gained
        // anything.
        extras.put(null, 0);
        for (int i = 0; i < chests; i++) {
            ObjectArrayList<ItemStack> rolled = new ObjectArrayList<>();
            // The gold stack fills index 0, and everything the modifiers leave after it counts as
            // an extra.
            rolled.add(new ItemStack(Items.GOLD_INGOT, 3));
            // The result is reassigned because modifyLoot returns the list to use from then on.
            rolled = loot.modifyLoot(rolled, new LootContext(ResourceLocation.withDefaultNamespace(table), random));
            // A chest counts once however many extras it got.
            if (rolled.size() > 1) extras.merge(null, 1, Integer::sum);
            // Each extra stack adds one to its item's tally whatever the stack's size: two stacks
            // of one item count 2, while one stack of 5 counts 1.
            for (ItemStack stack : rolled.subList(1, rolled.size())) extras.merge(stack.getItem(), 1, Integer::sum);
        }
        return extras;
    }
}
