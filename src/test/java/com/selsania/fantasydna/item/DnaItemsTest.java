/*
 * Covers the consumable DNA items: potions drunk through the drink helper, machines that turn
 * inventory ingredients into a potion, stat potions whose bonuses reach max health and the clan
 * screen, and seals and scrolls that unlock skills. Each test starts from freshPlayer and checks
 * server DNA, the ClientDnaData mirror and chat messages. Refused uses are checked to leave the
 * item stack unchanged. The AfterEach hook resets max health because the health potion bonus
 * raises the attribute in the shared game.
 */
package com.selsania.fantasydna.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.client.ClientEvents;
import com.selsania.fantasydna.client.screen.ClanLevelScreen;
import com.selsania.fantasydna.dna.ClanSkillLadder;
import com.selsania.fantasydna.dna.DnaSkillRegistry;
import com.selsania.fantasydna.registry.ModItems;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 3, 4, 6 and 7: DNA potions, DNA machines, mana and health potions, seals and scrolls. */
class DnaItemsTest extends ModGame {

    /** The health bonus raised the player's max health; give the next test the plain 20. */
    @AfterEach
    void plainMaxHealth() {
        // The stat test leaves max health at 40, so the base is put back to 20 after every test.
        player().getAttribute(Attributes.MAX_HEALTH).setBaseValue(20.0);
    }

    /** Puts the stack in the hand, starts drinking and ticks through the drink time. */
    private static ItemStack drink(ItemStack stack) {
        use(stack);
        // Thirty-three ticks cover the drink. The same stack object is returned, so callers can
        // see it emptied once drunk or left whole when refused.
        GAME.tick(33);
        return stack;
    }

    private static int count(Item item) {
        int n = 0;
        // Only the main inventory list is summed, so armor and offhand slots are not counted.
        for (ItemStack stack : player().getInventory().items) if (stack.is(item)) n += stack.getCount();
        return n;
    }

    @Test
    void dnaPotionsGiveTheirTraitAndDefaultSkills() {
        freshPlayer();
        ItemStack paladin = drink(new ItemStack(ModItems.PALADIN_DNA_POTION.get()));
        ItemStack wizard = drink(new ItemStack(ModItems.WIZARD_DNA_POTION.get()));
        assertTrue(paladin.isEmpty() && wizard.isEmpty());
        // The EnumSet comparison is exact, so the two potions gave these traits and no others.
        assertEquals(java.util.EnumSet.of(DnaTrait.PALADIN, DnaTrait.WIZARD), dna().getTraits());
        assertTrue(dna().hasUnlockedSkill("paladin_smite"));
        assertTrue(dna().hasUnlockedSkill("wizard_magic_missile"));
        assertFalse(dna().hasUnlockedSkill("paladin_healing_hand"), "rank 1 earns only the first ladder art");
        assertTrue(ClientDnaData.get().hasTrait(DnaTrait.WIZARD));

        // A trait already held is refused and the potion kept.
        ItemStack again = drink(new ItemStack(ModItems.PALADIN_DNA_POTION.get()));
        assertEquals(1, again.getCount());
        assertTrue(messages().contains("You already have PALADIN DNA."), messages().toString());

        // The all-DNA potion gives all eight, past the three-trait limit, with each first art.
        ItemStack all = drink(new ItemStack(ModItems.ALL_DNA_POTION.get()));
        assertTrue(all.isEmpty());
        assertEquals(DnaTrait.values().length, dna().traitCount());
        assertEquals(DnaTrait.values().length, ClientDnaData.get().traitCount());
        for (DnaTrait trait : DnaTrait.values()) {
            // Index 0 of each trait's ladder is its first art, and every trait must have unlocked
            // it.
            assertTrue(dna().hasUnlockedSkill(ClanSkillLadder.ladder(trait).get(0)), trait.name());
        }
    }

    @Test
    void dnaMachinesTurnABottleAndThreeIngredientsIntoThePotion() {
        freshPlayer();
        ItemStack machine = new ItemStack(ModItems.PALADIN_DNA_MACHINE.get());
        player().setItemInHand(InteractionHand.MAIN_HAND, machine);
        // A bottle plus the Paladin ingredients: gold ingot, shield and glowstone dust. One
        // successful use consumes one of each.
        for (Item item : new Item[]{Items.GLASS_BOTTLE, Items.GOLD_INGOT, Items.SHIELD, Items.GLOWSTONE_DUST}) {
            give(new ItemStack(item));
        }
        use(machine);
        assertEquals(1, count(ModItems.PALADIN_DNA_POTION.get()));
        assertEquals(0, count(Items.GLASS_BOTTLE) + count(Items.GOLD_INGOT) + count(Items.SHIELD) + count(Items.GLOWSTONE_DUST));
        assertTrue(messages().contains("Created Paladin DNA Potion!"), messages().toString());

        // The Uchiha machine takes a Sharingan eye; a Byakugan does not do.
        give(new ItemStack(Items.GLASS_BOTTLE, 2));
        give(new ItemStack(Items.BLAZE_POWDER));
        give(new ItemStack(Items.FERMENTED_SPIDER_EYE));
        give(EyeItem.create(ModItems.EYE.get(), SharinganStage.BYAKUGAN));
        // A fresh machine stack is used here. A Byakugan eye does not satisfy the Sharingan
        // ingredient, so the machine refuses.
        use(new ItemStack(ModItems.UCHIHA_DNA_MACHINE.get()));
        assertEquals(0, count(ModItems.UCHIHA_DNA_POTION.get()));
        assertTrue(messages().contains("The Uchiha DNA machine needs a glass bottle and its three ingredients."), messages().toString());
        assertEquals(2, count(Items.GLASS_BOTTLE), "a refused machine takes nothing");

        // Once a tomoe-2 eye is added, the machine consumes it with one bottle. The Byakugan
        // remains, so the eye count is 1.
        give(EyeItem.create(ModItems.EYE.get(), SharinganStage.TOMOE_2));
        use(new ItemStack(ModItems.UCHIHA_DNA_MACHINE.get()));
        assertEquals(1, count(ModItems.UCHIHA_DNA_POTION.get()));
        assertEquals(1, count(Items.GLASS_BOTTLE));
        assertEquals(1, count(ModItems.EYE.get()), "the Byakugan stays");
    }

    @Test
    void manaAndHealthPotionsRaiseTheMaximaShownOnTheClanScreen() {
        freshPlayer();
        drink(new ItemStack(ModItems.MANA_POTION.get()));
        drink(new ItemStack(ModItems.HEALTH_POTION.get()));
        drink(new ItemStack(ModItems.HEALTH_POTION.get()));
        // One mana potion raises max mana to 100 plus the bonus and fills current mana to match.
        // Two health potions double the health bonus.
        assertEquals(100 + PlayerDna.POTION_BONUS, dna().getMaxMana());
        assertEquals(100 + PlayerDna.POTION_BONUS, dna().getMana());
        assertEquals(2 * PlayerDna.POTION_BONUS, dna().getBaseHealthBonus());
        // Max health reads 40 only after ticking, so the bonus reaches the attribute on a tick.
        // Since 20 + 2 × bonus = 40, each potion is worth 10.
        GAME.tick(20);
        assertEquals(40.0F, player().getMaxHealth());

        // The items menu leads to the clan screen, which shows the potions drunk and their worth.
        press(ClientEvents.ITEMS_MENU);
        // Every child of the items menu is cast to Button. The one labelled "Character & Clan
        // Levels" is found and pressed to open the clan screen.
        mc().screen.children().stream().map(Button.class::cast)
                .filter(b -> b.getMessage().getString().equals("Character & Clan Levels")).findFirst().orElseThrow().onPress();
        assertTrue(mc().screen instanceof ClanLevelScreen);
        GuiGraphics g = new GuiGraphics(mc(), null);
        mc().screen.render(g, 0, 0, 0);
        // Rendering at 0, 0 records drawn strings. The worth line follows from the potions drunk:
        // 2 × 10 health and 1 × 10 mana.
        assertTrue(g.drawnStrings().contains("Health potions 2, mana potions 1"), g.drawnStrings().toString());
        assertTrue(g.drawnStrings().contains("+20 health, +10 mana"), g.drawnStrings().toString());
    }

    @Test
    void sealsAndScrollsUnlockSkills() {
        freshPlayer();
        dna().addTrait(DnaTrait.PALADIN);
        ItemStack seal = SkillSealItem.create(ModItems.SKILL_SEAL.get(), DnaSkillRegistry.byId("universal_rasengan"));
        // With a two-count seal, the first use unlocks the skill and shrinks the stack to 1.
        seal.setCount(2);
        use(seal);
        assertTrue(dna().hasUnlockedSkill("universal_rasengan"));
        assertEquals(1, seal.getCount());
        // A known skill's seal gives 25 XP instead.
        int xp = dna().getXp(DnaTrait.PALADIN);
        use(seal);
        assertEquals(xp + 25, dna().getXp(DnaTrait.PALADIN));
        assertTrue(seal.isEmpty());
        // A seal above the clan's rank is refused and kept.
        ItemStack high = SkillSealItem.create(ModItems.SKILL_SEAL.get(), DnaSkillRegistry.byId("paladin_judgement"));
        use(high);
        assertFalse(dna().hasUnlockedSkill("paladin_judgement"));
        assertEquals(1, high.getCount());
        assertTrue(messages().contains("You cannot learn this seal yet."), messages().toString());

        // A bijuu scroll unlocks its art and fills the empty first slot.
        ItemStack mist = new ItemStack(ModItems.KIRIGAKURE_SCROLL.get());
        use(mist);
        assertTrue(dna().hasUnlockedSkill("universal_hidden_mist"));
        assertEquals("universal_hidden_mist", dna().getLoadoutSkill(0));
        assertTrue(mist.isEmpty());

        // The Kuchiyose scroll needs a summoning contract first.
        ItemStack kuchiyose = new ItemStack(ModItems.KUCHIYOSE_SCROLL.get());
        use(kuchiyose);
        assertFalse(dna().hasUnlockedSkill(KuchiyoseScrollItem.SKILL_ID));
        assertEquals(1, kuchiyose.getCount());
        assertTrue(messages().contains("You need a summoning contract."), messages().toString());
        // Any contract type works; the first enum value is used. Once signed, the same stack is
        // accepted and consumed.
        dna().signSummoningContract(SummoningContractType.values()[0]);
        use(kuchiyose);
        assertTrue(dna().hasUnlockedSkill(KuchiyoseScrollItem.SKILL_ID));
        assertTrue(kuchiyose.isEmpty());
        assertTrue(ClientDnaData.get().hasUnlockedSkill(KuchiyoseScrollItem.SKILL_ID));
    }
}
