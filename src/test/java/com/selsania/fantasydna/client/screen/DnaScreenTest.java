/*
 * Drives DnaScreen as a player would, through harness key presses, typed search text and button
 * presses, and checks both the server-side PlayerDna and the synced client copy. Rows are found by
 * the label of their name button, and a row's other buttons by sharing that button's height on
 * screen. Every lookup reads the screen's current children, because searches change which buttons
 * exist.
 */
package com.selsania.fantasydna.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.client.ClientEvents;
import com.selsania.fantasydna.item.SummoningContractType;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.network.SelectSummonPacket;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Jobs 11 and 13: the DnaScreen lists, searches and filters skills, fills the loadout and sets per-skill options. */
class DnaScreenTest extends ModGame {

    @Test
    void searchAndFilterSkillsAndSlotButtonsSetTheLoadout() {
        freshPlayer();
        dna().unlockSkill("universal_rasengan");
        dna().unlockSkill("universal_chidori");
        // Synced before the screen opens, so the screen sees both unlocks.
        ModNetwork.sync(player());
        press(ClientEvents.DNA_MENU);
        assertInstanceOf(DnaScreen.class, mc().screen);

        // "Usable" is on: only unlocked skills are listed.
        assertTrue(find("Rasengan") != null && find("Chidori") != null);
        assertNull(find("Kirin [locked]"));
        // Search ignores case: CHID narrows the list to Chidori and drops Rasengan.
        search("CHID");
        assertNull(find("Rasengan"));
        inRow("Chidori", "Z").onPress();
        search("");
        inRow("Rasengan", "X").onPress();
        // Z filled slot 0 and X slot 1, on the server and, after the update, in the client copy.
        assertEquals("universal_chidori", dna().getLoadoutSkill(0));
        assertEquals("universal_rasengan", dna().getLoadoutSkill(1));
        assertEquals("universal_rasengan", ClientDnaData.get().getLoadoutSkill(1));
        // The ultimate (V) and toggle (N) slots do not take Rasengan.
        assertFalse(inRow("Rasengan", "V").active || inRow("Rasengan", "N").active);

        // With "Usable" off, locked skills show too, but their slot buttons are disabled.
        find("Usable: ON").onPress();
        // kirin in lower case finds the Kirin row, which is listed but cannot be placed in a slot.
        search("kirin");
        assertFalse(inRow("Kirin [locked]", "Z").active);
        search("suiryudan");
        // Typing u without the macron still finds the ū in Suiryūdan.
        assertTrue(find("Suiton: Suiry\u016bdan no Jutsu [locked]") != null);
        // "Clan" alone lists only clan skills: none without a trait, Uchiha's with one.
        find("Clan: OFF").onPress();
        search("");
        assertNull(find("Rasengan"));
        dna().addTrait(DnaTrait.UCHIHA);
        ModNetwork.sync(player());
        search("katon");
        assertTrue(find("Katon: Bakufu Ranbu [locked]") != null && find("Katon: Goukakyuu no Jutsu [locked]") == null);
    }

    @Test
    void perSkillOptionsAreSentAndKept() {
        freshPlayer();
        PlayerDna data = dna();
        data.addTrait(DnaTrait.UCHIHA);
        for (String id : List.of("universal_rasengan", "universal_rasenshuriken", "eye_shinra_tensei", "eye_chibaku_tensei",
                "eye_tengai_shinsei", "uchiha_kamui_sl", "uchiha_susanoo_ultimate", "universal_kuchiyose", "universal_edo_tensei")) {
            data.unlockSkill(id);
        }
        for (String id : List.of("universal_rasengan", "eye_shinra_tensei", "eye_chibaku_tensei", "uchiha_susanoo_ultimate")) {
            data.upgradeSkill(id);
            // Two upgrades bring each of these skills to power 3/3, and one brings Tengai to 2/2,
            // so upgrades start from level 1.
            data.upgradeSkill(id);
        }
        data.upgradeSkill("eye_tengai_shinsei");
        data.upgradeSkill("uchiha_kamui_sl");
        data.signSummoningContract(SummoningContractType.TOAD);
        data.signSummoningContract(SummoningContractType.SNAKE);
        data.recordEdoKill("minecraft:zombie");
        data.recordEdoKill("minecraft:skeleton");
        // Tenseigan mode opens the third Rasenshuriken variant; the second stays locked.
        data.setTenseiganModeActive(true);
        ModNetwork.sync(player());
        press(ClientEvents.DNA_MENU);

        search("rasengan");
        inRow("Rasengan", "Power 3/3").onPress();
        inRow("Rasengan", "Power 1/3").onPress();
        // The power button starts at the skill's maximum and wraps: 3/3 goes to 1/3 and then to
        // 2/3, so the cast level is 2.
        assertEquals(2, data.getCastJutsuLevel("universal_rasengan"));
        search("shuriken");
        find(">").onPress();
        assertEquals(2, data.getRasenshurikenVariant());
        find("<").onPress();
        assertEquals(0, data.getRasenshurikenVariant());
        find("<").onPress();
        // From variant 0, > skips the locked second variant and lands on 2; < returns to 0 and
        // then wraps back to 2.
        assertEquals(2, data.getRasenshurikenVariant());

        search("shinra");
        inRow("Shinra Tensei", "Power 3/3").onPress();
        search("chibaku");
        inRow("Chibaku Tensei", "P3/3").onPress();
        inRow("Chibaku Tensei", "Impact").onPress();
        search("tengai");
        inRow("Tengai Shinsei", "Power 2/2").onPress();
        // One press on each full power button wraps it to 1: Shinra from 3, Chibaku from 3, Tengai
        // from 2.
        assertEquals(List.of(1, 1, 1), List.of(data.getShinraTenseiLevel(), data.getChibakuLevel(), data.getTengaiLevel()));
        assertFalse(data.isChibakuFallMode());

        // One Kamui upgrade opens the invisible mode but not the toggle cast mode.
        search("kamui");
        inRow("Kamui SL", "Visible").onPress();
        assertTrue(data.isKamuiInvisibleMode());
        assertNull(find("Cooldown"));
        search("susanoo");
        inRow("Susanoo Guard", "Susanoo 1 / 5").onPress();
        // Susanoo's form button shows 1 of 5, and one press selects form 2.
        assertEquals(2, data.getSelectedSusanooForm());

        search("kuchiyose");
        inRow("Kuchiyose no Jutsu", ">").onPress();
        // The summon selector moves from toad, the first contract signed, to snake.
        assertEquals("snake", data.getSelectedSummon());
        search("edo tensei");
        inRow("Edo Tensei", ">").onPress();
        assertEquals("minecraft:skeleton", data.getSelectedEdoSummon());
        // Edo Tensei steps from zombie, the first kill recorded, to skeleton, and the choice
        // reaches the client copy too.
        assertEquals("minecraft:skeleton", ClientDnaData.get().getSelectedEdoSummon());

        // A contract the player has not signed is refused.
        ModNetwork.sendToServer(new SelectSummonPacket("hawk"));
        // The server keeps snake and answers with a message naming the missing contract.
        assertEquals("snake", data.getSelectedSummon());
        assertTrue(messages().contains("You need the Hawk (Garuda Peaks) summoning contract."), messages().toString());
    }

    /** Types into the search box as a player would, then lets the screen tick (it rebuilds its list there). */
    private static void search(String text) {
        Screen screen = mc().screen;
        EditBox box = (EditBox) screen.children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
        // Focus goes to the box first so the keys typed below reach it.
        screen.setFocused(box);
        while (!box.getValue().isEmpty()) screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        for (char c : text.toCharArray()) screen.charTyped(c, 0);
        // Buttons found before this tick may no longer be on screen afterwards.
        GAME.tick();
    }

    private static List<Button> buttons() {
        return mc().screen.children().stream().filter(Button.class::isInstance).map(Button.class::cast).toList();
    }

    private static Button find(String label) {
        // Returns null rather than throwing, so tests can assert that a label is absent.
        return buttons().stream().filter(b -> b.getMessage().getString().equals(label)).findFirst().orElse(null);
    }

    /** The button labelled {@code label} on the list row whose name button reads {@code row}. */
    private static Button inRow(String row, String label) {
        Button name = find(row);
        assertTrue(name != null, "no row " + row);
        // Row buttons share the name button's y; the first one with the label is returned, and if
        // none matches the test fails with the row and label named.
        return buttons().stream().filter(b -> b.getY() == name.getY() && b.getMessage().getString().equals(label))
                .findFirst().orElseThrow(() -> new AssertionError("no " + label + " on row " + row));
    }
}
