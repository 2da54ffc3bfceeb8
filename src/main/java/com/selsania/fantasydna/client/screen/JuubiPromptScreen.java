/*
 * Shows a centred yes/no panel that tells the server whether to summon. Both buttons and every
 * other way of closing send one GedoMazoSummonPacket. The answered flag makes sure each screen
 * instance sends at most one packet. A button sends its chosen value and then closes the screen,
 * while any other close sends false.
 */
package com.selsania.fantasydna.client.screen;

import com.selsania.fantasydna.network.GedoMazoSummonPacket;
import com.selsania.fantasydna.network.ModNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Non-pausing Gedo Mazo summon prompt. Closing it without an answer counts
 * as "No".
 */
public class JuubiPromptScreen extends Screen {
    private static final int PANEL_W = 280;
    private static final int PANEL_H = 106;

    private boolean answered;
    private int panelX;
    private int panelY;

    public JuubiPromptScreen() {
        super(Component.translatable("screen.fantasydna.juubi_prompt"));
    }

    @Override
    protected void init() {
        // Centres the panel and recomputes this on each init call, so the buttons placed below
        // follow the current window size.
        panelX = (this.width - PANEL_W) / 2;
        panelY = (this.height - PANEL_H) / 2;

        // Both buttons sit 28 px above the panel bottom and are 124 px wide with 12 px side
        // margins, so on the 280 px panel "yes" spans x 12–136, "no" spans 144–268, and an 8 px
        // gap lies between them.
        this.addRenderableWidget(Button.builder(Component.translatable("screen.fantasydna.juubi_yes"),
                        b -> answer(true))
                .bounds(panelX + 12, panelY + PANEL_H - 28, 124, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("screen.fantasydna.juubi_no"),
                        b -> answer(false))
                .bounds(panelX + PANEL_W - 136, panelY + PANEL_H - 28, 124, 20).build());
    }

    private void answer(boolean summon) {
        // Set before onClose runs so that onClose sees an answer and does not send a second
        // packet.
        answered = true;
        ModNetwork.sendToServer(new GedoMazoSummonPacket(summon));
        onClose();
    }

    @Override
    public void onClose() {
        // Any close without an answer is a "No".
        if (!answered) {
            // Set before sending so that a repeated onClose call sends nothing more.
            answered = true;
            ModNetwork.sendToServer(new GedoMazoSummonPacket(false));
        }
        super.onClose();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        super.render(g, mouseX, mouseY, partialTick);
        ModUi.panel(g, this.font, this.title.getString(), panelX, panelY, PANEL_W, PANEL_H);

        // The two body lines are drawn at panelY+30 and panelY+44; the loop leaves y at panelY+58,
        // so the warning lands at panelY+62.
        int y = panelY + 30;
        for (String key : new String[] {"screen.fantasydna.juubi_line1", "screen.fantasydna.juubi_line2"}) {
            g.drawString(this.font, Component.translatable(key), panelX + 12, y, 0xFFC8C8D8, false);
            y += 14;
        }
        g.drawString(this.font, Component.translatable("screen.fantasydna.juubi_warning"),
                panelX + 12, y + 4, 0xFFFFD866, false);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the prompt is open.
        return false;
    }
}
