/*
 * Builds a control panel whose buttons each send a BijuuControlPacket to the server through the
 * send helper, carrying an action code and one integer: a beast's tail count for selection, a
 * form's ordinal, zero for the transform toggle, or the selected beast for transfers to and from
 * the Gedo Mazo. render reads the client-side DNA copy every frame to show the sealed set,
 * selection and jinchuriki level above the widgets, so the text follows updates without rebuilding
 * any buttons.
 */
package com.selsania.fantasydna.client.screen;

import com.selsania.fantasydna.bijuu.BijuuType;
import com.selsania.fantasydna.bijuu.JinchurikiForm;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.network.BijuuControlPacket;
import com.selsania.fantasydna.network.ModNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class BijuuScreen extends Screen {

    public BijuuScreen() {
        super(Component.literal("Jinchuriki / Gedo Mazo"));
    }

    @Override
    protected void init() {
        int left = this.width / 2 - 150;
        int top = 50;

        for (BijuuType beast : BijuuType.values()) {
            // Beasts are laid out two per row by tail count: for 3 tails, i is 2, giving column 0
            // and row 1, so the button sits at left, top + 22.
            int i = beast.tails() - 1;
            int column = i % 2;
            int row = i / 2;
            int tails = beast.tails();
            this.addRenderableWidget(Button.builder(Component.literal(tails + " " + beast.displayName()), b -> send(BijuuControlPacket.SELECT, tails))
                    .bounds(left + column * 155, top + row * 22, 150, 20)
                    .build());
        }

        int formY = top + 118;
        for (JinchurikiForm form : JinchurikiForm.values()) {
            // The label is the form label's first character, a colon, then the full label; buttons
            // sit 101 px apart by ordinal, and that ordinal is the value sent.
            this.addRenderableWidget(Button.builder(Component.literal(form.label().substring(0, 1) + ": " + form.label()), b -> send(BijuuControlPacket.FORM, form.ordinal()))
                    .bounds(left + form.ordinal() * 101, formY, 98, 20)
                    .build());
        }

        this.addRenderableWidget(Button.builder(Component.literal("Transform ON/OFF"), b -> send(BijuuControlPacket.TOGGLE, 0))
                .bounds(left, formY + 24, 300, 20)
                .build());

        // The selected beast is read from the client copy when the button is clicked, not fixed
        // when init ran.
        this.addRenderableWidget(Button.builder(Component.literal("You -> Gedo"), b -> send(BijuuControlPacket.TO_GEDO, ClientDnaData.get().getSelectedBijuu()))
                .bounds(left, formY + 48, 148, 20)
                .build());

        this.addRenderableWidget(Button.builder(Component.literal("Gedo -> You"), b -> send(BijuuControlPacket.FROM_GEDO, ClientDnaData.get().getSelectedBijuu()))
                .bounds(left + 152, formY + 48, 148, 20)
                .build());
    }

    private static void send(int action, int value) {
        ModNetwork.sendToServer(new BijuuControlPacket(action, value));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(this.font, this.title, this.width / 2, 20, 0xFFFFFF);

        PlayerDna data = ClientDnaData.get();
        g.drawCenteredString(this.font, "Sealed: " + list(data.getSealedBijuuMask())
                + " | Selected: " + data.getSelectedBijuu()
                + " | Level: " + data.getJinchurikiLevel(), this.width / 2, 35, 0xFFCC66);

        super.render(g, mouseX, mouseY, partialTick);
    }

    /**
     * Turns a bit mask into a comma-separated list of tail counts, bit i-1 standing for i tails
     * from 1 to 10; mask 5 (bits 0 and 2) gives "1, 3", and a mask with none of those bits gives
     * "none".
     */
    private static String list(int mask) {
        StringBuilder s = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            if ((mask & (1 << (i - 1))) != 0) {
                if (!s.isEmpty()) {
                    s.append(", ");
                }
                s.append(i);
            }
        }
        return s.isEmpty() ? "none" : s.toString();
    }
}
