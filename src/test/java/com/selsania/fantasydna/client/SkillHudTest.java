/*
 * Drives the skill HUD on the client through the harness: the hide key, a full HUD render pass,
 * the HUD settings screen, and the HudCorner and HudLayout rules, with results read back from
 * drawn strings, draw calls and config values. Settings changes persist in the config, so
 * restoreDefaults resets the four HUD values and closes any screen after each test.
 */
package com.selsania.fantasydna.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsania.fantasydna.ModGame;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.client.screen.HudSettingsScreen;
import com.selsania.fantasydna.config.FantasyDnaConfig;
import com.selsania.fantasydna.config.HudCorner;
import com.selsania.fantasydna.network.ModNetwork;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.CountingBufferSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 15: key P shows or hides the skill panel, the HUD layer paints it, HudSettingsScreen places it. */
class SkillHudTest extends ModGame {

    @Test
    void keyPTogglesThePanelTheLayerPaintsItAndHudSettingsAreSaved() {
        freshPlayer();
        PlayerDna data = dna();
        for (String id : List.of("universal_rasengan", "universal_chidori", "universal_jinchuriki")) data.unlockSkill(id);
        data.setLoadoutSkill(0, "universal_rasengan");
        data.setLoadoutSkill(1, "universal_chidori");
        data.setLoadoutSkill(4, "universal_jinchuriki");
        // A cooldown of 100 shows as 5s on the panel, consistent with 20 game ticks per second.
        data.setSkillCooldown("universal_chidori", 100);
        // The HUD paints from ClientDnaData, so server-side changes are synced before a frame is
        // painted.
        ModNetwork.sync(player());

        // The first power learned opened the panel; P hides it and shows it again.
        press(ClientEvents.HIDE_SKILL_HUD);
        // Both the server and the client flags are checked, so the key's effect must land on both
        // sides.
        assertFalse(data.isSkillHudVisible() || ClientDnaData.get().isSkillHudVisible());
        assertEquals(List.of(), paint().drawnStrings());
        press(ClientEvents.HIDE_SKILL_HUD);
        assertTrue(ClientDnaData.get().isSkillHudVisible());
        // Z and X show loadout slots 0 and 1 and N shows slot 4; the empty C slot shows a dash,
        // and the toggle skill shows its OFF state.
        assertTrue(paint().drawnStrings().containsAll(List.of("Z: Rasengan ready", "X: Chidori 5s", "C: - ready",
                "N: Jinchuriki Transformation [OFF]")), paint().drawnStrings().toString());

        // An open eye adds its badge: frame and iris for each eye.
        int withoutEyes = paint().drawCalls();
        data.setEyeStage(SharinganStage.TOMOE_3);
        data.setEyePowerActive(true);
        ModNetwork.sync(player());
        // Only a lower bound is checked: two draws per eye, frame and iris, for both eyes.
        assertTrue(paint().drawCalls() >= withoutEyes + 4);

        // HudSettingsScreen, reached from the items screen: corners skip the one the other panel holds.
        press(ClientEvents.ITEMS_MENU);
        button("HUD Settings").onPress();
        assertInstanceOf(HudSettingsScreen.class, mc().screen);
        buttons().get(0).onPress();
        buttons().get(1).onPress();
        buttons().get(2).onPress();
        buttons().get(3).onPress();
        // Buttons 0 to 3 are skill corner, eye corner, scale and opacity: top left moves to top
        // right, the eye's bottom left moves to bottom right, scale goes from 100% to 110% and
        // opacity from 90% to 100%.
        assertEquals(List.of("Top Right", "Bottom Right", "110%", "100%"),
                buttons().subList(0, 4).stream().map(b -> b.getMessage().getString()).toList());
        buttons().get(3).onPress();
        // Opacity wraps from 100 to 20; ten scale presses from 110 run up to 200 in nine steps,
        // and the tenth wraps to 50.
        for (int i = 0; i < 10; i++) buttons().get(2).onPress();
        assertEquals(List.of(HudCorner.TOP_RIGHT, HudCorner.BOTTOM_RIGHT, 50, 20),
                List.of(FantasyDnaConfig.CLIENT_HUD_SKILL_CORNER.get(), FantasyDnaConfig.CLIENT_HUD_EYE_CORNER.get(),
                        FantasyDnaConfig.CLIENT_HUD_SCALE.get(), FantasyDnaConfig.CLIENT_HUD_OPACITY.get()));
        // Top right, bottom left, (bottom right is taken), hidden: the panel is no longer painted.
        buttons().get(0).onPress();
        buttons().get(0).onPress();
        assertEquals(HudCorner.HIDDEN, HudLayout.skillCorner());
        assertFalse(paint().drawnStrings().contains("Z: Rasengan ready"));
    }

    @Test
    void panelsNeverShareACornerAndSettingsStayInRange() {
        freshPlayer();
        assertEquals(HudCorner.BOTTOM_LEFT, HudCorner.TOP_LEFT.next(HudCorner.TOP_RIGHT));
        // next cycles the corners and skips the one named: from hidden it skips top left to reach
        // top right, while a hidden other panel does not stop a move to hidden.
        assertEquals(HudCorner.TOP_RIGHT, HudCorner.HIDDEN.next(HudCorner.TOP_LEFT));
        assertEquals(HudCorner.HIDDEN, HudCorner.BOTTOM_RIGHT.next(HudCorner.HIDDEN));
        HudLayout.setEyeCorner(HudCorner.TOP_LEFT);
        // Moving the eye badge onto the skill panel's corner sends the skill panel to hidden.
        assertEquals(HudCorner.HIDDEN, HudLayout.skillCorner());
        HudLayout.setScale(300);
        HudLayout.setOpacity(0);
        assertEquals(2.0F, HudLayout.scale());
        // Scale and opacity are clamped: 300 becomes 2.0 and 0 becomes 0.2.
        assertEquals(0.2F, HudLayout.opacity());
        // On a 320 × 240 screen a 40 × 20 panel at bottom right sits at 320 − 40 − 6 = 274 and 240
        // − 20 − 22 − 6 = 192: a 6-pixel margin, with the last argument lifting the panel further
        // from the bottom edge.
        assertArrayEquals(new int[] {274, 192}, HudLayout.anchor(HudCorner.BOTTOM_RIGHT, 320, 240, 40, 20, 22));
        assertArrayEquals(new int[] {6, 6}, HudLayout.anchor(HudCorner.TOP_LEFT, 320, 240, 40, 20, 0));
    }

    @AfterEach
    void restoreDefaults() {
        FantasyDnaConfig.CLIENT_HUD_SKILL_CORNER.set(HudCorner.TOP_LEFT);
        FantasyDnaConfig.CLIENT_HUD_EYE_CORNER.set(HudCorner.BOTTOM_LEFT);
        FantasyDnaConfig.CLIENT_HUD_SCALE.set(100);
        FantasyDnaConfig.CLIENT_HUD_OPACITY.set(90);
        mc().setScreen(null);
    }

    /** One frame of the HUD: every layer, as the game draws it. */
    private static GuiGraphics paint() {
        // The returned graphics is what the tests query for drawn strings and draw calls, so a
        // frame is checked without a window.
        GuiGraphics graphics = new GuiGraphics(mc(), new CountingBufferSource());
        GAME.hud.render(graphics, DeltaTracker.ZERO);
        return graphics;
    }

    private static List<Button> buttons() {
        // Read afresh on each call, since presses can rebuild the screen's widgets; indices follow
        // the order in which the screen added its buttons.
        return mc().screen.children().stream().filter(Button.class::isInstance).map(Button.class::cast).toList();
    }

    private static Button button(String label) {
        return buttons().stream().filter(b -> b.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }
}
