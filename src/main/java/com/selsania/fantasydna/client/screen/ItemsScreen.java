/*
 * Draws a static, click-free info page whose only live content is whether Mjolnir is unlocked,
 * worked out each frame from the client's DNA copy. Mjolnir counts as unlocked only when the
 * player has Tanri DNA and a TANRI level of at least 5, and both the colour and the text of its
 * lines switch on that result.
 */
package com.selsania.fantasydna.client.screen;

import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientDnaData;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ItemsScreen extends Screen {

    public ItemsScreen() {
        super(Component.translatable("screen.fantasydna.items"));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);

        PlayerDna data = ClientDnaData.get();
        boolean tanri = data.hasTanriDna();
        // hasTanriDna is checked first, so the level is only read for Tanri players; level 4 still
        // shows the locked line.
        boolean worthy = tanri && data.getLevel(DnaTrait.TANRI) >= 5;

        graphics.drawCenteredString(font, title, width / 2, 28, 0xFFFFFF);
        // All the text is positioned from the window centre, with the left edge 120 pixels left of
        // it.
        graphics.drawString(font, "Mjolnir", width / 2 - 120, 66, worthy ? 0xFFD86B : 0x777777);
        graphics.drawString(font, worthy
                ? "Unlocked: full throw, recall, flight, lightning, THUNDER!"
                : "Locked: requires TANRI DNA level 5",
                width / 2 - 120, 82, worthy ? 0xBDECB6 : 0xFF8888);
        graphics.drawString(font, "DNA Potions: Tanri, Uchiha, Hyuga", width / 2 - 120, 112, 0xCCCCCC);
        graphics.drawString(font, "Keys: R recall, F flight, B eye, Z/X/C/V skills", width / 2 - 120, 132, 0xAAAAAA);
    }
}
