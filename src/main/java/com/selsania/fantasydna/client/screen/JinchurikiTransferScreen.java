/*
 * Lists tails 1 to 10, showing whether the player holds each one and whether the first
 * GedoMazoEntity found among the client level's rendered entities stores it. Both facts come from
 * bitmasks in which bit i-1 stands for i tails. A row gets a move button only on the side holding
 * that type: to Gedo when the player has it, otherwise from Gedo when the statue has it. Clicks
 * send BijuuControlPacket and rebuild at once, and render rebuilds again whenever either mask
 * differs from the snapshot taken at the last rebuild, so the buttons follow the server's result.
 */
package com.selsania.fantasydna.client.screen;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.entity.GedoMazoEntity;
import com.selsania.fantasydna.network.BijuuControlPacket;
import com.selsania.fantasydna.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/**
 * Jinchuriki transfer terminal. Lists every bijuu (1-10) with YOUR column
 * (types you hold) and GEDO's column (types in the beast). One button per row,
 * shown on the side that type currently occupies — press it to move that type.
 */
public class JinchurikiTransferScreen extends Screen {

    private static final int PANEL_W = 300;
    private int panelX;
    private int panelY;
    private int panelH;
    /**
     * -1 marks that no snapshot has been taken yet; rebuild overwrites both values.
     */
    private int lastYou = -1;
    private int lastGedo = -1;

    public JinchurikiTransferScreen() {
        super(Component.translatable("screen.fantasydna.jinchuriki"));
    }

    @Override
    protected void init() {
        panelH = 230;
        panelX = (width - PANEL_W) / 2;
        panelY = (height - panelH) / 2;
        rebuild();
    }

    private static int gedoMask() {
        ClientLevel level = Minecraft.getInstance().level;
        // With no level loaded the statue's column shows every type as empty.
        if (level == null) return 0;
        for (Entity e : level.entitiesForRendering()) {
            // Only the first matching entity counts; if none is being rendered the mask is 0.
            if (e instanceof GedoMazoEntity g) return g.getStoredMask();
        }
        return 0;
    }

    private void rebuild() {
        clearWidgets();
        PlayerDna d = ClientDnaData.get();
        int gedo = gedoMask();
        // Snapshot compared by render to detect changes made by the server.
        lastYou = d.getSealedBijuuMask();
        lastGedo = gedo;

        int y = panelY + 34;
        for (int i = 1; i <= 10; i++) {
            final int tails = i;
            boolean you = d.hasBijuu(i);
            // For i = 3 this tests bit 2 (value 4), so a mask of 5 means 1 and 3 tails are stored.
            boolean inGedo = (gedo & (1 << (i - 1))) != 0;
            // The player's side is checked first, so a type reported on both sides gets only the
            // to-Gedo button.
            if (you) {
                addRenderableWidget(Button.builder(
                        Component.translatable("screen.fantasydna.to_gedo"),
                        b -> { ModNetwork.sendToServer(new BijuuControlPacket(BijuuControlPacket.TO_GEDO, tails)); rebuild(); })
                    .bounds(panelX + PANEL_W - 96, y, 86, 16).build());
            } else if (inGedo) {
                addRenderableWidget(Button.builder(
                        Component.translatable("screen.fantasydna.from_gedo"),
                        b -> { ModNetwork.sendToServer(new BijuuControlPacket(BijuuControlPacket.FROM_GEDO, tails)); rebuild(); })
                    .bounds(panelX + PANEL_W - 96, y, 86, 16).build());
            }
            y += 18;
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Rebuilding before super.render means the buttons drawn this frame already match both
        // current masks.
        if (ClientDnaData.get().getSealedBijuuMask() != lastYou || gedoMask() != lastGedo) rebuild();
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        ModUi.panel(graphics, font, title.getString(), panelX, panelY, PANEL_W, panelH);

        PlayerDna d = ClientDnaData.get();
        int gedo = gedoMask();
        graphics.drawString(font, "YOU", panelX + 14, panelY + 20, 0xFFCC66, false);
        graphics.drawString(font, "GEDO MAZO", panelX + 120, panelY + 20, 0xCC99FF, false);

        int y = panelY + 34;
        for (int i = 1; i <= 10; i++) {
            boolean you = d.hasBijuu(i);
            boolean inGedo = (gedo & (1 << (i - 1))) != 0;
            // Singular "tail" only for the one-tailed row.
            graphics.drawString(font, i + (i == 1 ? " tail" : " tails"), panelX + 14, y + 4,
                you ? 0x66FF99 : 0x777777, false);
            graphics.drawString(font, inGedo ? "sealed" : "-", panelX + 120, y + 4,
                inGedo ? 0xCC99FF : 0x777777, false);
            y += 18;
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
