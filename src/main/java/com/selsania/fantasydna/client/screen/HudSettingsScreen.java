/*
 * Lets the player cycle the corners used by the skill and eye HUD elements, along with the HUD
 * scale and opacity. It reads and writes HudLayout directly and sends nothing over the network.
 * Every click stores the new value and calls rebuild, which recreates the buttons so their labels
 * show HudLayout's current values. A button at the bottom switches to ClanLevelScreen.
 */
package com.selsania.fantasydna.client.screen;

import com.selsania.fantasydna.client.HudLayout;
import com.selsania.fantasydna.config.HudCorner;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** HUD layout panel: corners, scale and opacity. */
public class HudSettingsScreen extends Screen {

    private static final int PANEL_W = 288;
    private static final int ROW = 26;

    private int panelX;
    private int panelY;
    private int panelH;

    public HudSettingsScreen() {
        super(Component.translatable("screen.fantasydna.hud_settings"));
    }

    @Override
    protected void init() {
        // Fixed height; only the position depends on the window, and panelY is clamped at 10 from
        // the top.
        panelH = 174;
        panelX = (width - PANEL_W) / 2;
        panelY = Math.max(10, (height - panelH) / 2);
        rebuild();
    }

    private void rebuild() {
        clearWidgets();
        int y = panelY + 32;
        // Buttons are 128 wide and right-aligned, leaving a 10-pixel margin inside the panel.
        int bx = panelX + PANEL_W - 138;

        addRenderableWidget(Button.builder(cornerLabel(HudLayout.skillCorner()), b -> {
            // The eye corner is passed to next, so the skill corner chosen can depend on where the
            // eyes currently sit; the eye button below does the reverse.
            HudLayout.setSkillCorner(HudLayout.skillCorner().next(HudLayout.eyeCorner()));
            rebuild();
        }).bounds(bx, y, 128, 20).build());
        y += ROW;
        addRenderableWidget(Button.builder(cornerLabel(HudLayout.eyeCorner()), b -> {
            HudLayout.setEyeCorner(HudLayout.eyeCorner().next(HudLayout.skillCorner()));
            rebuild();
        }).bounds(bx, y, 128, 20).build());
        y += ROW;

        // scale cycles 50-200 in 10% steps, wrapping back to 50
        addRenderableWidget(Button.builder(Component.literal(percent(scalePercent())), b -> {
            // For example, 150 steps to 160 and 200 steps to 210, which is over 200 and so wraps
            // to 50. An off-grid 195 steps to 205 and also wraps.
            int next = scalePercent() + 10;
            HudLayout.setScale(next > 200 ? 50 : next);
            rebuild();
        }).bounds(bx, y, 128, 20).build());
        y += ROW;

        // opacity cycles in 10% steps, wrapping back to 20 past 100
        addRenderableWidget(Button.builder(Component.literal(percent(opacityPercent())), b -> {
            // 100 steps to 110 and wraps to 20, so one click from full opacity drops to 20%. A
            // value of 10 steps to 20.
            int next = opacityPercent() + 10;
            HudLayout.setOpacity(next > 100 ? 20 : next);
            rebuild();
        }).bounds(bx, y, 128, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("screen.fantasydna.clan_levels"),
                b -> minecraft.setScreen(new ClanLevelScreen()))
            .bounds(panelX + 10, panelY + panelH - 26, 128, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
            .bounds(panelX + PANEL_W - 138, panelY + panelH - 26, 128, 20).build());
    }

    private static int scalePercent() {
        // The scale is stored as a fraction, so 1.25 shows as 125; rounding keeps float error from
        // showing up as 124.
        return Math.round(HudLayout.scale() * 100.0f);
    }

    private static int opacityPercent() {
        return Math.round(HudLayout.opacity() * 100.0f);
    }

    private static String percent(int value) {
        return value + "%";
    }

    private static Component cornerLabel(HudCorner corner) {
        return Component.translatable(corner.translationKey());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        ModUi.panel(graphics, font, title.getString(), panelX, panelY, PANEL_W, panelH);

        // Labels start 6 pixels below the first button row and step by the same ROW, so this key
        // order must match the button order in rebuild.
        int y = panelY + 38;
        for (String key : new String[]{"screen.fantasydna.hud_skills", "screen.fantasydna.hud_eyes",
                "screen.fantasydna.hud_scale", "screen.fantasydna.hud_opacity"}) {
            graphics.drawString(font, Component.translatable(key), panelX + 12, y, 0xFFC8C8D8, false);
            y += ROW;
        }

        graphics.drawString(font, Component.translatable("screen.fantasydna.hud_no_overlap"),
            panelX + 12, panelY + panelH - 44, 0xFF7A7A90, false);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
