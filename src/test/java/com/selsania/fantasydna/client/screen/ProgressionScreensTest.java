/*
 * Drives the DNA combiner, skill upgrade and clan level screens by calling onPress on their
 * buttons directly. After each press the test checks the server-side dna() and, where
 * ModNetwork.sync or a confirm has run, the client copy in ClientDnaData. buttons lists the open
 * screen's buttons in child order, button picks one by label prefix, and count totals an item
 * across the main inventory. Several assertions rely on button order: combiner buttons line up
 * with DnaTrait ordinals, and clan rows run character, potions, then one row per owned clan.
 */
package com.selsania.fantasydna.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.client.ClientEvents;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.registry.ModItems;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Jobs 5, 8 and 10: the DNA combiner, the skill upgrade and the clan screen's resets. */
class ProgressionScreensTest extends ModGame {

    private static List<Button> buttons() {
        // Keeps the screen's child order, because tests address buttons by index.
        return mc().screen.children().stream().filter(Button.class::isInstance).map(Button.class::cast).toList();
    }

    private static Button button(String label) {
        // Takes the first button whose label starts with the prefix; if none matches, orElseThrow
        // fails the test.
        return buttons().stream().filter(b -> b.getMessage().getString().startsWith(label)).findFirst().orElseThrow();
    }

    private static int count(Item item) {
        int n = 0;
        // Sums stack counts over the main inventory list, so two stacks of the same potion add up.
        for (ItemStack stack : player().getInventory().items) if (stack.is(item)) n += stack.getCount();
        return n;
    }

    @Test
    void combinerConfirmAppliesThePickedTraitsAndUsesUpTheirPotions() {
        freshPlayer();
        useOnClient(new ItemStack(ModItems.DNA_COMBINER.get()));
        assertTrue(mc().screen instanceof DnaCombinerScreen);
        // The potions are given after the screen opens, and the picks below still find them.
        give(new ItemStack(ModItems.PALADIN_DNA_POTION.get()));
        give(new ItemStack(ModItems.WIZARD_DNA_POTION.get()));

        // Button index equals the trait's ordinal in DnaTrait.
        buttons().get(DnaTrait.PALADIN.ordinal()).onPress();
        buttons().get(DnaTrait.WIZARD.ordinal()).onPress();
        // No Tanri potion: the pick is refused.
        buttons().get(DnaTrait.TANRI.ordinal()).onPress();
        assertTrue(buttons().get(DnaTrait.TANRI.ordinal()).getMessage().getString().contains("need potion"));
        button("Confirm").onPress();

        assertNull(mc().screen);
        // Only Paladin and Wizard are applied, because the Tanri pick was refused for lack of a
        // potion; both potions are used up.
        assertEquals(EnumSet.of(DnaTrait.PALADIN, DnaTrait.WIZARD), dna().getTraits());
        assertTrue(dna().hasUnlockedSkill("paladin_smite"));
        assertEquals(0, count(ModItems.PALADIN_DNA_POTION.get()) + count(ModItems.WIZARD_DNA_POTION.get()));
        assertEquals(EnumSet.of(DnaTrait.PALADIN, DnaTrait.WIZARD), ClientDnaData.get().getTraits());
    }

    @Test
    void upgradePickUsesTheItemAndRaisesTheSkill() {
        freshPlayer();
        dna().addTrait(DnaTrait.PALADIN);
        dna().unlockSkill("universal_rasengan");
        // Syncs so the client-side upgrade screen lists Rasengan with its current level.
        ModNetwork.sync(player());
        useOnClient(new ItemStack(ModItems.SKILL_UPGRADE.get()));
        give(new ItemStack(ModItems.SKILL_UPGRADE.get(), 2));
        assertTrue(mc().screen instanceof SkillUpgradeScreen);
        button("Rasengan Lv 1/5").onPress();
        assertNull(mc().screen);
        // One upgrade raises Rasengan from level 1 to 2 and uses one of the two items given.
        assertEquals(2, dna().getJutsuLevel("universal_rasengan"));
        assertEquals(1, count(ModItems.SKILL_UPGRADE.get()));

        // A cooldown art: each upgrade takes an eighth of its base cooldown off.
        useOnClient(new ItemStack(ModItems.SKILL_UPGRADE.get()));
        button("Smite").onPress();
        // The base cooldown is 100; an eighth of it is 12.5, and the upgraded cooldown comes out
        // at 88.
        assertEquals(100 - 12, dna().effectiveCooldown(com.selsania.fantasydna.dna.DnaSkillRegistry.byId("paladin_smite")));
        assertEquals(0, count(ModItems.SKILL_UPGRADE.get()));

        // A mastered skill cannot be picked.
        for (int i = 0; i < 3; i++) dna().upgradeSkill("universal_rasengan");
        ModNetwork.sync(player());
        useOnClient(new ItemStack(ModItems.SKILL_UPGRADE.get()));
        assertFalse(button("Rasengan Lv 5/5").active);
    }

    @Test
    void clanScreenResetsTakeTwoClicks() {
        freshPlayer();
        dna().addTrait(DnaTrait.PALADIN);
        dna().addTrait(DnaTrait.WIZARD);
        dna().setLevel(DnaTrait.PALADIN, 3);
        dna().setLevel(DnaTrait.WIZARD, 2);
        // One mana potion is drunk so the potion row has something to reset.
        dna().drinkManaPotion();
        ModNetwork.sync(player());
        press(ClientEvents.ITEMS_MENU);
        button("Character & Clan Levels").onPress();
        assertTrue(mc().screen instanceof ClanLevelScreen);

        // Rows: character, potions, then one per owned clan (Wizard after Paladin).
        buttons().get(3).onPress();
        assertEquals(2, dna().getLevel(DnaTrait.WIZARD), "the first click only arms");
        buttons().get(3).onPress();
        // The reset drops only Wizard to level 1 and removes its fireball; Paladin stays at 3.
        assertEquals(1, dna().getLevel(DnaTrait.WIZARD));
        assertEquals(3, dna().getLevel(DnaTrait.PALADIN));
        assertFalse(dna().hasUnlockedSkill("wizard_fireball"));
        assertTrue(messages().contains("Wizard clan progress reset."), messages().toString());

        buttons().get(1).onPress();
        buttons().get(1).onPress();
        assertEquals(0, dna().getManaPotionsDrunk());
        // Resetting potions brings the drunk count to 0 and max mana back to 100.
        assertEquals(100, dna().getMaxMana());

        buttons().get(0).onPress();
        assertEquals(3, dna().getLevel(DnaTrait.PALADIN));
        buttons().get(0).onPress();
        // The character reset drops Paladin from 3 to 1 on server and client, keeping Smite but
        // losing Shield Stance.
        assertEquals(1, dna().getLevel(DnaTrait.PALADIN));
        assertEquals(1, ClientDnaData.get().getLevel(DnaTrait.PALADIN));
        assertTrue(dna().hasUnlockedSkill("paladin_smite"));
        assertFalse(dna().hasUnlockedSkill("paladin_shield_stance"));
    }
}
