/*
 * Draws a read-only status page: the Susanoo level with its form name and kills to the next level,
 * then two columns showing, for tail counts 1 to 10, whether each beast is sealed in the player
 * (from the client DNA copy) or in a Gedo Mazo entity found among the client's rendered entities.
 * Everything is recomputed every frame, and the screen adds no widgets of its own.
 */
package com.selsania.fantasydna.client.screen;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.entity.GedoMazoEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class BijuuStatusScreen extends Screen {

    public BijuuStatusScreen() {
        super(Component.literal("Tailed Beast Status"));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(g, mouseX, mouseY, partialTick);
        PlayerDna data = ClientDnaData.get();
        int gedoMask = gedoMask();

        // Levels 1 to 4 have named forms; any other value, including 0 and anything above 4, falls
        // to "Perfect Susanoo".
        String form = switch (data.getSusanooLevel()) {
            case 1 -> "Skeletal Form";
            case 2 -> "Humanoid Form";
            case 3 -> "Armoured Form";
            case 4 -> "Winged Form";
            default -> "Perfect Susanoo";
        };
        // At level 5 or above the kill count is replaced by MAX.
        String progress = data.getSusanooLevel() >= 5
                ? "MAX"
                : ("next: " + data.susanooXpRemaining() + " kills");
        g.drawCenteredString(this.font, this.title, this.width / 2, 16, 0xFFFFFF);
        g.drawCenteredString(this.font,
                "Susanoo Lv." + data.getSusanooLevel() + " - " + form + " (" + progress + ")",
                this.width / 2, 31, 0xCC77FF);

        int organX = this.width / 2 - 145;
        int gedoX = this.width / 2 + 30;
        int y = 52;

        g.drawString(this.font, "YOU", organX, y, 0xFFCC66);
        g.drawString(this.font, "GEDO MAZO", gedoX, y, 0xCC99FF);
        y += 17;
        for (int i = 1; i <= 10; i++) {
            boolean organ = data.hasBijuu(i);
            g.drawString(this.font, i + " tails: " + (organ ? "sealed" : "-"), organX, y, organ ? 0x66FF99 : 0x777777);

            // Same bit layout as the player's mask: bit i-1 marks i tails.
            boolean gedo = (gedoMask & (1 << (i - 1))) != 0;
            g.drawString(this.font, i + " tails: " + (gedo ? "sealed" : "-"), gedoX, y, gedo ? 0xCC99FF : 0x777777);
            y += 13;
        }

        g.drawCenteredString(this.font,
                "O: select / transform / transfer",
                this.width / 2, 210, 0xAAAAAA);
        super.render(g, mouseX, mouseY, partialTick);
    }

    /**
     * Returns the stored mask of the first Gedo Mazo entity in the client level's render list, or
     * 0 when there is no level or no such entity is loaded, which shows every Gedo row as empty.
     */
    private static int gedoMask() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return 0;
        }
        for (Entity entity : level.entitiesForRendering()) {
            if (entity instanceof GedoMazoEntity gedo) {
                return gedo.getStoredMask();
            }
        }
        return 0;
    }
}
