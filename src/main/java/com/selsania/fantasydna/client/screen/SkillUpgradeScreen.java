/*
 * Collects the skills that the client-side DNA data marks as unlocked, in registry order, when
 * init runs. rebuild then shows a window of up to eight buttons starting at the scroll index. Each
 * wheel event moves that window by one row and rebuilds it. A button sends a
 * SelectUpgradeSkillPacket for its skill and closes the screen, and it is enabled only when the
 * local data reports that the skill can be upgraded.
 */
package com.selsania.fantasydna.client.screen;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.dna.DnaSkill;
import com.selsania.fantasydna.dna.DnaSkillRegistry;
import com.selsania.fantasydna.dna.JutsuBalance;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.network.SelectUpgradeSkillPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Skill upgrade selector. Lists the player's unlocked skills in a scrollable
 * panel; choosing an upgradable one sends the selection to the server.
 */
public class SkillUpgradeScreen extends Screen {
    private static final int PANEL_W = 280;
    private static final int PANEL_H = 210;
    private static final int VISIBLE = 8;

    private int panelX;
    private int panelY;
    private int scroll;
    private final List<DnaSkill> skills = new ArrayList<>();

    public SkillUpgradeScreen() {
        super(Component.translatable("screen.fantasydna.skill_upgrade"));
    }

    @Override
    protected void init() {
        panelX = (this.width - PANEL_W) / 2;
        panelY = (this.height - PANEL_H) / 2;

        // Cleared because init can run again on the same instance, and refilling without clearing
        // would list each skill twice.
        skills.clear();
        PlayerDna data = ClientDnaData.get();
        // With no client data the list stays empty, so no buttons are built and render shows the
        // no-skills message.
        if (data != null) {
            for (DnaSkill s : DnaSkillRegistry.all()) {
                if (data.hasUnlockedSkill(s.id())) {
                    skills.add(s);
                }
            }
        }
        rebuild();
    }

    private void rebuild() {
        // Drops the previous rows before adding the slice for the current scroll position.
        this.clearWidgets();

        int y = panelY + 28;
        // With 11 skills and scroll 3, rows 3–10 are shown; Math.min stops at the list end when
        // fewer than eight remain.
        for (int i = scroll; i < Math.min(skills.size(), scroll + VISIBLE); i++) {
            DnaSkill s = skills.get(i);
            PlayerDna data = ClientDnaData.get();
            // The level suffix is added only for scalable skills when data exists, giving e.g.
            // "Name Lv 2/5"; other skills show just the name.
            String label = s.displayName()
                    + (JutsuBalance.scalable(s.id()) && data != null
                        ? " Lv " + data.getJutsuLevel(s.id()) + "/5" : "");
            Button button = this.addRenderableWidget(Button.builder(Component.literal(label), b -> {
                ModNetwork.sendToServer(new SelectUpgradeSkillPacket(s.id()));
                onClose();
            }).bounds(panelX + 10, y, PANEL_W - 20, 20).build());
            // The button is still built for a skill that cannot be upgraded, but it is greyed out
            // so the skill stays visible.
            button.active = data != null && data.canUpgradeSkill(s.id());
            // Each row steps 22 px, a 20 px button plus a 2 px gap, so eight rows span panelY+28
            // to panelY+204 inside the 210 px panel.
            y += 22;
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double delta) {
        int max = Math.max(0, skills.size() - VISIBLE);
        // signum makes every wheel event move exactly one row whatever its magnitude, and a
        // positive delta lowers scroll. The result is clamped to 0..max, so with 11 skills max is
        // 3.
        scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(delta)));
        rebuild();
        return true;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        ModUi.panel(g, this.font, this.title.getString(), panelX, panelY, PANEL_W, PANEL_H);
        super.render(g, mouseX, mouseY, partialTick);
        if (skills.isEmpty()) {
            g.drawString(this.font, Component.translatable("screen.fantasydna.no_skills"),
                    panelX + 12, panelY + 30, 0xFF7A7A90, false);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
