/*
 * Lists every trade from EyeTrades.TRADES in a panel, each row holding a recipe line and a trade
 * button that sends the trade's index to the server in an EyeTradePacket. init sizes the panel and
 * creates the buttons once, storing them in tradeButtons in the same order as TRADES. render then
 * sets each button's active state every frame from the player's inventory and sealed beasts, and
 * draws the recipe text scaled to fit beside it.
 */
package com.selsania.fantasydna.client.screen;

import com.selsania.fantasydna.bijuu.BijuuType;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.item.EyeItem;
import com.selsania.fantasydna.item.EyeTrades;
import com.selsania.fantasydna.network.EyeTradePacket;
import com.selsania.fantasydna.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EyeMachineScreen extends Screen {

    private static final int PANEL_W = 360;
    private static final int ROW_H = 24;

    private int panelX, panelY, panelH;
    private final List<Button> tradeButtons = new ArrayList<>();

    public EyeMachineScreen() {
        super(Component.translatable("screen.fantasydna.eye_machine"));
    }

    @Override
    protected void init() {
        int n = EyeTrades.TRADES.size();
        // 48 px for title and padding plus one 24 px row per trade; 5 trades give 168.
        panelH = 48 + n * ROW_H;
        panelX = (this.width - PANEL_W) / 2;
        panelY = (this.height - panelH) / 2;

        tradeButtons.clear();
        this.clearWidgets();
        int y = panelY + 36;
        for (int i = 0; i < n; i++) {
            // Copied to a final local so each lambda sends its own row's index.
            final int idx = i;
            // Keep this narrow enough to leave room on the left for the recipe.
            Button b = Button.builder(Component.translatable("screen.fantasydna.eye_trade"),
                            btn -> ModNetwork.sendToServer(new EyeTradePacket(idx)))
                    .bounds(panelX + PANEL_W - 66, y, 56, 20)
                    .build();
            tradeButtons.add(b);
            this.addRenderableWidget(b);
            y += ROW_H;
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(g, mouseX, mouseY, partialTick);
        super.render(g, mouseX, mouseY, partialTick); // widgets first
        ModUi.panel(g, font, this.title.getString(), panelX, panelY, PANEL_W, panelH);
        int y = panelY + 36;
        // The recipe shares the row with the button, so it has to fit between
        // the left edge and the trade button instead of running under it.
        float avail = PANEL_W - 82;
        // avail is PANEL_W - 82, i.e. 278 px, the width from the left padding to just short of the
        // trade button.
        for (int i = 0; i < EyeTrades.TRADES.size(); i++) {
            EyeTrades.Trade t = EyeTrades.TRADES.get(i);
            boolean hasEyes = minecraft != null && minecraft.player != null
                    && EyeTrades.hasInputs(minecraft.player, t);
            // A trade needing zero or fewer tails passes; otherwise the beast with that tail count
            // must be sealed in the player.
            boolean hasBeast = t.requiredBijuuTails() <= 0
                    || ClientDnaData.get().hasBijuu(t.requiredBijuuTails());
            boolean has = hasEyes && hasBeast;
            // Refreshed every frame, so a button greys out as soon as its inputs leave the
            // inventory.
            tradeButtons.get(i).active = has;

            String text = recipeText(t);
            // Only shrinks: a 556 px line gets scale 0.5 while shorter lines stay at 1, and the
            // width is clamped to 1 so empty text cannot divide by zero.
            float scale = Math.min(1.0F, avail / Math.max(1, font.width(text)));
            // The push and pop keep this row's translate and scale from affecting later rows and
            // the rest of the frame.
            g.pose().pushPose();
            g.pose().translate(panelX + 10, y + 6, 0);
            g.pose().scale(scale, scale, 1.0F);
            g.drawString(font, text, 0, 0, has ? 0xFFFFFFFF : 0xFF666666, false);
            g.pose().popPose();
            y += ROW_H;
        }
    }

    /**
     * Builds "count× name" for each input joined with " + ", then an arrow and the output count
     * and name.
     */
    private static String recipeText(EyeTrades.Trade t) {
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < t.inputs().size(); j++) {
            EyeTrades.Ingredient in = t.inputs().get(j);
            if (j > 0) sb.append(" + ");
            sb.append(in.count()).append("\u00d7 ").append(EyeItem.displayName(in.stage()));
        }
        sb.append("   \u2192   ").append(t.outputCount()).append("\u00d7 ")
                .append(EyeItem.displayName(t.output()));
        if (t.requiredBijuuTails() > 0) {
            String beast = BijuuType
                    .byTails(t.requiredBijuuTails())
                    .displayName();
            // A beast requirement appears as a bracketed name at both the start and the end of the
            // line.
            sb.insert(0, "[" + beast + "] ").append("  + [").append(beast).append("]");
        }
        return sb.toString();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
