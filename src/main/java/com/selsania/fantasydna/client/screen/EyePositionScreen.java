/*
 * Builds a non-pausing panel for changing how the player's eyes are drawn: a vertical offset
 * nudged one step per click, and a Mangekyou type and a default eye style that each cycle in
 * place. Every button sends a request to the server. The two style buttons also write the new
 * value into the client-side PlayerDna first, then call rebuild so their labels show it. The
 * offset buttons leave local data alone, and render reads the offset from ClientDnaData.get() each
 * frame, so the number shown follows whatever that copy holds.
 */
package com.selsania.fantasydna.client.screen;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.network.EyeOffsetPacket;
import com.selsania.fantasydna.network.EyeStylePacket;
import com.selsania.fantasydna.network.ModNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EyePositionScreen extends Screen {

    private static final int PANEL_W = 240;
    private static final int PANEL_H = 172;
    private static final int ROW = 26;

    private int panelX;
    private int panelY;

    public EyePositionScreen() {
        super(Component.translatable("screen.fantasydna.eye_position"));
    }

    @Override
    protected void init() {
        panelX = (width - PANEL_W) / 2;
        // Clamped at 10 so the panel's top stays on screen on short windows; its bottom may then
        // run past the window edge.
        panelY = Math.max(10, (height - PANEL_H) / 2);
        rebuild();
    }

    private void rebuild() {
        // Without clearing first, each rebuild after a style click would stack another full set of
        // buttons on top of the old ones.
        clearWidgets();
        int cx = panelX + PANEL_W / 2;

        // Row 1: vertical eye offset nudge.
        addRenderableWidget(Button.builder(Component.literal("\u25b2"), b -> ModNetwork.sendToServer(new EyeOffsetPacket(-1)))
            .bounds(cx - 46, panelY + 34, 40, 20).build());
        // The up arrow sends -1 and this down arrow +1. Neither changes local data, unlike the
        // style buttons below.
        addRenderableWidget(Button.builder(Component.literal("\u25bc"), b -> ModNetwork.sendToServer(new EyeOffsetPacket(1)))
            .bounds(cx + 6, panelY + 34, 40, 20).build());

        // The lambdas below capture d and read its current type when clicked, so a second click
        // steps on from the value the first one wrote.
        PlayerDna d = ClientDnaData.get();

        // Row 2: cycles the Mangekyou type.
        addRenderableWidget(Button.builder(Component.literal(mangekyoName(d.getMangekyoType())), b -> {
            // Mangekyou types are 1-based. With four names, 4 % 4 + 1 wraps to 1 and 2 % 4 + 1
            // gives 3; a stored 0 also steps to 1.
            int next = d.getMangekyoType() % PlayerDna.MANGEKYO_NAMES.length + 1;
            d.setMangekyoType(next);
            // The packet carries both values, so the untouched default eye style is sent again
            // unchanged.
            ModNetwork.sendToServer(new EyeStylePacket(next, d.getDefaultEyeType()));
            rebuild();
        }).bounds(panelX + PANEL_W - 10 - 112, panelY + 34 + ROW * 2, 112, 20).build());

        // Row 3: cycles the default eye style.
        addRenderableWidget(Button.builder(Component.literal(defaultEyeName(d.getDefaultEyeType())), b -> {
            // Default eye styles are 0-based, so with three ids the value runs 0, 1, 2 and then
            // back to 0.
            int next = (d.getDefaultEyeType() + 1) % PlayerDna.DEFAULT_EYE_IDS.length;
            d.setDefaultEyeType(next);
            ModNetwork.sendToServer(new EyeStylePacket(d.getMangekyoType(), next));
            rebuild();
        }).bounds(panelX + PANEL_W - 10 - 112, panelY + 34 + ROW * 3, 112, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
            .bounds(panelX + 10, panelY + PANEL_H - 26, PANEL_W - 20, 20).build());
    }

    private static String mangekyoName(int type) {
        // Clamps into 1..length and then shifts to a 0-based index, so a type of 0 or below shows
        // the first name and one past the end shows the last.
        int i = Math.max(1, Math.min(PlayerDna.MANGEKYO_NAMES.length, type)) - 1;
        return PlayerDna.MANGEKYO_NAMES[i];
    }

    private static String defaultEyeName(int type) {
        // Same clamp as above but for 0-based values, so out-of-range styles still show a name
        // instead of throwing.
        int i = Math.max(0, Math.min(PlayerDna.DEFAULT_EYE_NAMES.length - 1, type));
        return PlayerDna.DEFAULT_EYE_NAMES[i];
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        ModUi.panel(graphics, font, title.getString(), panelX, panelY, PANEL_W, PANEL_H);

        PlayerDna d = ClientDnaData.get();
        graphics.drawString(font, Component.translatable("screen.fantasydna.eye_offset", d.getEyeFrameOffset()),
            panelX + 12, panelY + 62, 0xFFC8C8D8, false);

        // Labels sit 6 pixels lower than the matching button rows (+34), which lines the text up
        // with the middle of the 20-pixel buttons.
        int labelY1 = panelY + 40 + ROW * 2;
        graphics.drawString(font, Component.translatable("screen.fantasydna.eye_mangekyo_type"),
            panelX + 12, labelY1, 0xFFC8C8D8, false);
        int labelY2 = panelY + 40 + ROW * 3;
        graphics.drawString(font, Component.translatable("screen.fantasydna.eye_default_type"),
            panelX + 12, labelY2, 0xFFC8C8D8, false);
        graphics.drawString(font, Component.translatable("screen.fantasydna.eye_style_hint"),
            panelX + 12, panelY + PANEL_H - 42, 0xFF7A7A90, false);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
