/*
 * Shows a popup panel with the character level bar, the potion counts and one level bar per owned
 * clan trait, each row having a two-press reset button that sends a reset packet to the server.
 * init picks the owned traits and sizes the panel, then rebuild recreates all widgets from the arm
 * fields and the client data. render redraws text and bars every frame and calls rebuild when the
 * ladder signature changes, so button labels and enabled states follow server updates. The arm
 * fields are the only state kept across rebuilds.
 */
package com.selsania.fantasydna.client.screen;

import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.network.ResetClanLevelPacket;
import com.selsania.fantasydna.network.ResetProgressPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Per-clan level ladder, shown as a centred popup panel.
 *
 * <p>RESET needs two presses: the first press arms the button (it changes to
 * a "click again to confirm" label), the second sends the reset.
 */
public class ClanLevelScreen extends Screen {

    private static final int PANEL_W = 268;
    private static final int ROW_H = 30;
    private static final int NAV_H = 26;
    private static final int TOP_ROWS = 2; // character level, potions

    /**
     * Traits the player had when init ran; they set both the number of clan rows and their order
     * in rebuild and render.
     */
    private final List<DnaTrait> owned = new ArrayList<>();

    /** The clan currently armed for reset (one confirmation at a time). */
    private DnaTrait armed;
    /**
     * Arm flags for the character and potion rows; a press on an unarmed reset sets its flag so
     * the next rebuild shows the confirm label.
     */
    private boolean armedCharacter;
    private boolean armedPotions;

    /**
     * Signature the widgets were last built from, compared in render to spot changed data.
     */
    private String builtFrom = "";
    private int panelX, panelY, panelH;

    public ClanLevelScreen() {
        super(Component.translatable("screen.fantasydna.character_clan_levels"));
    }

    @Override
    protected void init() {
        owned.clear();
        PlayerDna data = ClientDnaData.get();
        for (DnaTrait trait : DnaTrait.values()) {
            if (data.hasTrait(trait)) owned.add(trait);
        }

        // Height is a title row, the two fixed rows, one row per owned clan with a minimum of one
        // so the "none" line has room, plus the footer; with three clans that is 30 + 5 * 30 + 26
        // = 206.
        panelH = ROW_H + (TOP_ROWS + Math.max(1, owned.size())) * ROW_H + NAV_H;
        panelX = (this.width - PANEL_W) / 2;
        // Clamped to 10 so a tall panel on a short window keeps its title on screen.
        panelY = Math.max(10, (this.height - panelH) / 2);

        rebuild();
    }

    /** Rebuilt only when the ladder actually changes (level/xp tick). */
    private String ladderSignature() {
        PlayerDna data = ClientDnaData.get();
        // Concatenates each owned clan's name, level and xp, then both potion counts, so a change
        // to any of these makes render rebuild; the character level and xp are not part of it.
        StringBuilder sb = new StringBuilder();
        for (DnaTrait trait : owned) {
            sb.append(trait.name()).append(data.getLevel(trait)).append(':')
                    .append(data.getXp(trait)).append(';');
        }
        sb.append('P').append(data.getHealthPotionsDrunk())
                .append(':').append(data.getManaPotionsDrunk());
        return sb.toString();
    }

    private void rebuild() {
        // Every press calls rebuild, so old widgets must go first or the buttons would stack.
        this.clearWidgets();
        // Recorded before building so render compares against the same data the new buttons
        // reflect.
        builtFrom = ladderSignature();

        int y = panelY + 26;

        // --- character rank ------------------------------------------------
        PlayerDna me = ClientDnaData.get();
        Button characterReset = Button.builder(
                Component.translatable(armedCharacter
                        ? "screen.fantasydna.clan_reset_confirm" : "screen.fantasydna.clan_reset"),
                b -> {
                    // Second press sends the reset and disarms; first press arms this row and
                    // disarms the potion row.
                    if (armedCharacter) {
                        ModNetwork.sendToServer(new ResetProgressPacket("CHARACTER"));
                        armedCharacter = false;
                    } else {
                        armedCharacter = true;
                        armedPotions = false;
                    }
                    // Rebuilding swaps the label between reset and confirm.
                    rebuild();
                })
                .bounds(panelX + PANEL_W - 78, y + 5, 68, 20).build();
        // Enabled only when at least one clan is owned.
        characterReset.active = !owned.isEmpty();
        this.addRenderableWidget(characterReset);
        y += ROW_H;

        // --- potions drunk -------------------------------------------------
        Button potionReset = Button.builder(
                Component.translatable(armedPotions
                        ? "screen.fantasydna.clan_reset_confirm" : "screen.fantasydna.clan_reset"),
                b -> {
                    if (armedPotions) {
                        ModNetwork.sendToServer(new ResetProgressPacket("POTIONS"));
                        armedPotions = false;
                    } else {
                        armedPotions = true;
                        armedCharacter = false;
                    }
                    rebuild();
                })
                .bounds(panelX + PANEL_W - 78, y + 5, 68, 20).build();
        // Enabled once either potion count is above zero.
        potionReset.active = me.getHealthPotionsDrunk() > 0 || me.getManaPotionsDrunk() > 0;
        this.addRenderableWidget(potionReset);
        y += ROW_H;

        // --- one reset per clan --------------------------------------------
        for (DnaTrait clan : owned) {
            boolean isArmed = armed == clan;
            // A clan counts as fresh at level 1 or below with xp of 0 or less.
            boolean fresh = ClientDnaData.get().getLevel(clan) <= 1 && ClientDnaData.get().getXp(clan) <= 0;

            Button reset = Button.builder(
                            Component.translatable(isArmed
                                    ? "screen.fantasydna.clan_reset_confirm" : "screen.fantasydna.clan_reset"),
                            b -> {
                                // Arming a clan replaces any clan armed before and clears both row
                                // flags.
                                if (armed == clan) {
                                    ModNetwork.sendToServer(new ResetClanLevelPacket(clan.name()));
                                    armed = null;
                                } else {
                                    armed = clan;
                                    armedCharacter = false;
                                    armedPotions = false;
                                }
                                rebuild();
                            })
                    .bounds(panelX + PANEL_W - 78, y + 5, 68, 20).build();
            // Nothing to reset before the clan has done anything.
            reset.active = !fresh;
            this.addRenderableWidget(reset);
            y += ROW_H;
        }

        // --- footer --------------------------------------------------------
        this.addRenderableWidget(Button.builder(
                        Component.translatable("screen.fantasydna.weapon_bonds"),
                        b -> this.minecraft.setScreen(new WeaponBondScreen()))
                .bounds(panelX + 10, panelY + panelH - 24, 118, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"),
                        b -> this.onClose())
                .bounds(panelX + PANEL_W - 128, panelY + panelH - 24, 118, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(g, mouseX, mouseY, partialTick);
        super.render(g, mouseX, mouseY, partialTick); // widgets

        ModUi.panel(g, font, title.getString(), panelX, panelY, PANEL_W, panelH);

        PlayerDna data = ClientDnaData.get();
        // Rebuilds when clan levels, xp or potion counts in the client copy differ from those the
        // widgets were made from; the arm fields survive the rebuild.
        if (!builtFrom.equals(ladderSignature())) rebuild();
        int y = panelY + 26;

        // --- character rank ------------------------------------------------
        g.drawString(font, Component.translatable("screen.fantasydna.character_level",
                        data.getLevel(), PlayerDna.MAX_LEVEL).getString(),
                panelX + 12, y + 3, 0xFFC8C8D8, false);
        // At the cap the bar is drawn full with the maxed label instead of a ratio.
        boolean charCapped = data.getLevel() >= PlayerDna.MAX_LEVEL;
        int charHave = data.getXp();
        // Clamped to 1 so the fill ratio never divides by zero; with 50 xp and 200 needed the bar
        // is a quarter full.
        int charNeed = Math.max(1, data.xpForNextLevel(data.leadingTrait()));
        ModUi.bar(g, font, panelX + 12, y + 15, 168, 9,
                charCapped ? 1 : charHave / (double) charNeed,
                charCapped ? 0xFF8CE99A : 0xFF80D8FF,
                charCapped ? Component.translatable("screen.fantasydna.clan_maxed").getString()
                        : charHave + " / " + charNeed);
        y += ROW_H;

        // --- potions -------------------------------------------------------
        int hp = data.getHealthPotionsDrunk();
        int mp = data.getManaPotionsDrunk();
        g.drawString(font, Component.translatable("screen.fantasydna.potions_drunk",
                hp, mp).getString(), panelX + 12, y + 3, 0xFFC8C8D8, false);
        // Each potion is worth POTION_BONUS, so this line shows the health and mana totals.
        g.drawString(font, Component.translatable("screen.fantasydna.potions_worth",
                hp * PlayerDna.POTION_BONUS, mp * PlayerDna.POTION_BONUS).getString(), panelX + 12, y + 15, 0xFF7A7A90, false);
        y += ROW_H;

        // --- clans ---------------------------------------------------------
        if (owned.isEmpty()) {
            g.drawString(font, Component.translatable("screen.fantasydna.clan_none"),
                    panelX + 12, y + 6, 0xFF7A7A90, false);
        }

        for (DnaTrait trait : owned) {
            int lvl = data.getLevel(trait);
            int have = data.getXp(trait);
            int need = data.xpForNextLevel(trait);
            boolean capped = lvl >= PlayerDna.MAX_LEVEL;

            String name = Component.translatable(
                    "trait.fantasydna." + trait.name().toLowerCase(Locale.ROOT)).getString();
            g.drawString(font, name + "  " + Component.translatable(
                            "screen.fantasydna.clan_rank", lvl, PlayerDna.MAX_LEVEL).getString(),
                    panelX + 12, y + 3, 0xFFC8C8D8, false);

            String label = capped
                    ? Component.translatable("screen.fantasydna.clan_maxed").getString()
                    : have + " / " + need;
            // need is clamped to 1 here too, and a capped clan shows a full bar in the maxed
            // colour.
            ModUi.bar(g, font, panelX + 12, y + 15, 168, 9,
                    capped ? 1 : have / (double) Math.max(1, need),
                    capped ? 0xFF8CE99A : 0xFF80D8FF, label);
            y += ROW_H;
        }

        // The warning shows while any row or clan is armed.
        if (armed != null || armedCharacter || armedPotions) {
            // Length is unknown (translations), so the warning goes on its own
            // line above the button row instead of beside it.
            g.drawString(font, Component.translatable("screen.fantasydna.clan_reset_warning"),
                    panelX + 12, panelY + panelH - 36, 0xFFFF8888, false);
        }
    }

    /**
     * Returning false keeps the game running behind the screen in single player.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
