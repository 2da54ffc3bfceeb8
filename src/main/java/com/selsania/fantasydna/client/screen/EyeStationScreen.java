/*
 * Shows a scrollable catalogue of every eye stage in EyeItem.CREATIVE_ORDER, next to the current
 * left and right sockets. Counts are recounted from the player's inventory on each render and each
 * click. Clicking a row sets selected, and the fit buttons send SetEyeSlotPacket or
 * SetThirdEyePacket for that stage and then close the screen, leaving the server to apply the
 * change. init sizes the list to the window and sets listY and visibleRows, which hit-testing and
 * drawing both depend on. The third-eye button is active only while the player can use a third eye
 * and the selection is in THIRD_EYE_CHOICES, so refreshThirdEyeButton has to run after every
 * selection change.
 */
package com.selsania.fantasydna.client.screen;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.client.EyeTextures;
import com.selsania.fantasydna.eye.EyeSlot;
import com.selsania.fantasydna.item.EyeItem;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.network.SetEyeSlotPacket;
import com.selsania.fantasydna.network.SetThirdEyePacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Eye catalogue: every stage with ownership counts taken from the live
 * inventory. Pick one and fit it into the left, right, or (where allowed)
 * third-eye socket.
 */
public class EyeStationScreen extends Screen {

    private static final int PANEL_W = 320;
    private static final int ROW_H = 22;
    private static final int MAX_VISIBLE_ROWS = 6;

    private static final int LIST_W = PANEL_W - 20;
    private static final int SOCKETS_H = 26;

    private static final int CHROME_H = 152; // panel height excluding the list

    /**
     * These three start at the maximum size and are recomputed by init from the actual window
     * height.
     */
    private int visibleRows = MAX_VISIBLE_ROWS;
    private int listH = MAX_VISIBLE_ROWS * ROW_H;
    private int panelH = CHROME_H + listH;
    /**
     * Index of the first visible row, kept between 0 and CREATIVE_ORDER.length - visibleRows by
     * mouseScrolled.
     */
    private int scroll;
    /**
     * Kept across init calls such as a window resize, because init only fills it in when it is
     * null.
     */
    private SharinganStage selected;

    private int panelX;
    private int panelY;
    private int listY;
    private Button thirdEyeButton;

    public EyeStationScreen() {
        super(Component.translatable("screen.fantasydna.eye_station"));
    }

    /**
     * owned is the summed stack count for a stage; bestBlindness is 0 whenever owned is 0.
     */
    private record Entry(SharinganStage stage, int owned, int bestBlindness) {}

    /** Per stage: total eyes in the inventory and the lowest blindness among them. */
    private List<Entry> entries() {
        List<Entry> out = new ArrayList<>();
        for (SharinganStage stage : EyeItem.CREATIVE_ORDER) {
            int owned = 0;
            int best = 100;
            // Without a player, every stage reports 0 owned and is drawn as missing.
            if (minecraft != null && minecraft.player != null) {
                Inventory inv = minecraft.player.getInventory();
                for (int i = 0; i < inv.getContainerSize(); i++) {
                    ItemStack stack = inv.getItem(i);
                    if (EyeItem.matches(stack, stage)) {
                        // Adds whole stack sizes, so a stack of 3 counts as 3. Blindness is read
                        // once per stack, so eyes stacked together share one value.
                        owned += stack.getCount();
                        best = Math.min(best, EyeItem.getBlindness(stack));
                    }
                }
            }
            out.add(new Entry(stage, owned, owned > 0 ? best : 0));
        }
        return out;
    }

    @Override
    protected void init() {
        // fit as many list rows as the screen allows, between 2 and the maximum
        int room = Math.max(1, (height - 20 - CHROME_H) / ROW_H);
        // For example, height 360 gives (360-20-152)/22 = 8, clamped to 6 rows, while height 240
        // gives 3 rows, listH 66 and panelH 218. At least 2 rows are kept even when they do not
        // fit.
        visibleRows = Math.max(2, Math.min(MAX_VISIBLE_ROWS, room));
        listH = visibleRows * ROW_H;
        panelH = CHROME_H + listH;

        panelX = (width - PANEL_W) / 2;
        panelY = Math.max(4, (height - panelH) / 2);
        // Leaves room for the 22-pixel title, the 26-pixel sockets strip, and the catalogue header
        // drawn at listY - 11.
        listY = panelY + 22 + SOCKETS_H + 12;

        if (selected == null) selected = EyeItem.CREATIVE_ORDER[0];

        // The 14-pixel gap above the buttons holds the "selected" label that drawSelection draws
        // at listY + listH + 3.
        int buttonY = listY + listH + 14;
        // (320 - 20 - 6) / 2 = 147 pixels per button with a 6-pixel gap; drawSockets uses the same
        // split so the sockets line up above these buttons.
        int half = (PANEL_W - 20 - 6) / 2;
        int x = panelX + 10;
        addRenderableWidget(Button.builder(Component.translatable("screen.fantasydna.eye_fit_left"),
                b -> equip(EyeSlot.LEFT))
            .bounds(x, buttonY, half, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("screen.fantasydna.eye_fit_right"),
                b -> equip(EyeSlot.RIGHT))
            .bounds(x + half + 6, buttonY, half, 20).build());

        PlayerDna data = ClientDnaData.get();
        // Kept in a field so refreshThirdEyeButton can toggle active later without rebuilding the
        // screen.
        thirdEyeButton = Button.builder(Component.translatable("screen.fantasydna.eye_fit_third"),
                b -> equipThird())
            .bounds(x, buttonY + 24, PANEL_W - 20, 20).build();
        addRenderableWidget(thirdEyeButton);
        refreshThirdEyeButton();

        // remove button only when a third eye is actually socketed
        if (data.canUseThirdEye() && data.getThirdEye() != SharinganStage.NONE) {
            // The socket state is read here in init, so this button does not appear or vanish
            // while the screen stays open. Removing sends NONE and closes the screen.
            addRenderableWidget(Button.builder(Component.translatable("screen.fantasydna.eye_remove_third"),
                    b -> { ModNetwork.sendToServer(new SetThirdEyePacket(SharinganStage.NONE)); onClose(); })
                .bounds(x, buttonY + 48, PANEL_W - 20, 20).build());
        }
    }

    private void refreshThirdEyeButton() {
        // Guards calls made before init has created the button.
        if (thirdEyeButton == null) return;
        PlayerDna data = ClientDnaData.get();
        thirdEyeButton.active = data.canUseThirdEye() && selected != null
            && PlayerDna.THIRD_EYE_CHOICES.contains(selected);
    }

    private void equip(EyeSlot slot) {
        if (selected == null) return;
        // Each fit action closes the screen right away, so the updated sockets are only seen when
        // the screen is opened again.
        ModNetwork.sendToServer(new SetEyeSlotPacket(slot, selected));
        onClose();
    }

    private void equipThird() {
        if (selected == null) return;
        ModNetwork.sendToServer(new SetThirdEyePacket(selected));
        onClose();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
        // With 10 stages and 6 visible rows this gives 4; a list shorter than the window gives 0
        // and scrolling does nothing.
        int max = Math.max(0, EyeItem.CREATIVE_ORDER.length - visibleRows);
        // signum makes each wheel event move exactly one row whatever its size; a positive delta
        // (wheel up) lowers scroll. The event is always reported as handled.
        scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(delta)));
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        List<Entry> rows = entries();
        // The second bound stops early when fewer stages remain below scroll than there are
        // visible rows.
        for (int i = 0; i < visibleRows && scroll + i < rows.size(); i++) {
            int y = listY + i * ROW_H;
            // Rows are hit-tested before super.mouseClicked, so a click inside the list never
            // reaches the widgets.
            if (ModUi.inBounds((int) mouseX, (int) mouseY, panelX + 10, y, LIST_W, ROW_H)) {
                selected = rows.get(scroll + i).stage();
                refreshThirdEyeButton();
                return true;
            }
        }
        // Clicks outside the rows fall through to the buttons.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        ModUi.panel(graphics, font, title.getString(), panelX, panelY, PANEL_W, panelH);

        PlayerDna data = ClientDnaData.get();
        drawSockets(graphics, data);
        drawList(graphics, mouseX, mouseY);
        drawSelection(graphics);
    }

    private void drawSockets(GuiGraphics graphics, PlayerDna data) {
        int y = panelY + 22;
        int x = panelX + 10;
        int half = (PANEL_W - 20 - 6) / 2;

        socket(graphics, x, y, half, "screen.fantasydna.eye_socket_left",
            data.getLeftEye(), data.isLeftEyeBlind(), data.isEyeRed(EyeSlot.LEFT));
        socket(graphics, x + half + 6, y, half, "screen.fantasydna.eye_socket_right",
            data.getRightEye(), data.isRightEyeBlind(), data.isEyeRed(EyeSlot.RIGHT));

    }

    private void socket(GuiGraphics graphics, int x, int y, int w, String labelKey,
                        SharinganStage stage, boolean blind, boolean red) {
        ModUi.inset(graphics, x, y, w, SOCKETS_H);
        graphics.drawString(font, Component.translatable(labelKey), x + 4, y + 3, 0xFF7A7A90, false);
        // With no icon the name starts at x + 4; otherwise it shifts right past the 10-pixel icon.
        ResourceLocation icon = EyeTextures.forStage(stage);
        int textX = x + 4;
        if (icon != null) {
            graphics.blit(icon, x + 4, y + 13, 0, 0, 10, 10, 10, 10);
            textX = x + 17;
        }
        String name = EyeItem.displayName(stage, red);
        // A blind socket's eye name is drawn in red instead of the normal grey.
        graphics.drawString(font, name, textX, y + 14, blind ? 0xFFFF8888 : 0xFFC8C8D8, false);
    }

    private void drawList(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = panelX + 10;
        ModUi.section(graphics, font,
            Component.translatable("screen.fantasydna.eye_catalogue").getString(), x, listY - 11, LIST_W);
        ModUi.inset(graphics, x, listY, LIST_W, listH);

        // Recomputed every frame, so counts follow inventory changes while the screen is open.
        List<Entry> rows = entries();
        for (int i = 0; i < visibleRows && scroll + i < rows.size(); i++) {
            Entry entry = rows.get(scroll + i);
            int y = listY + i * ROW_H;
            boolean isSelected = entry.stage() == selected;
            boolean hovered = ModUi.inBounds(mouseX, mouseY, x, y, LIST_W, ROW_H);
            // The selection highlight takes priority over the hover tint when the mouse is over
            // the selected row.
            if (isSelected) {
                graphics.fill(x + 1, y + 1, x + LIST_W - 1, y + ROW_H - 1, 0x5580D8FF);
            } else if (hovered) {
                graphics.fill(x + 1, y + 1, x + LIST_W - 1, y + ROW_H - 1, 0x33FFFFFF);
            }

            ResourceLocation icon = EyeTextures.forStage(entry.stage());
            if (icon != null) {
                graphics.blit(icon, x + 5, y + 6, 0, 0, 10, 10, 10, 10);
            }
            boolean owned = entry.owned() > 0;
            graphics.drawString(font, EyeItem.displayName(entry.stage()),
                x + 20, y + 7, owned ? 0xFFC8C8D8 : 0xFF7A7A90, false);

            // blindness replaces the owned count when any owned eye is damaged
            String right = owned
                ? Component.translatable("screen.fantasydna.eye_owned", entry.owned()).getString()
                : Component.translatable("screen.fantasydna.eye_missing").getString();
            int rightColour = owned ? 0xFF8CE99A : 0xFF7A7A90;
            // Only the lowest blindness is shown. For example, 2 owned eyes at best 40 show "40%
            // blind" in yellow, and 100 shows it in red.
            if (owned && entry.bestBlindness() > 0) {
                right = entry.bestBlindness() + "% blind";
                rightColour = entry.bestBlindness() >= 100 ? 0xFFFF8888 : 0xFFFFD866;
            }
            // Right-aligned 8 pixels in from the list edge by subtracting the measured text width.
            graphics.drawString(font, right,
                x + LIST_W - 8 - font.width(right), y + 7, rightColour, false);
        }
        // Drawn just outside the list and sized from the total stage count, not only the visible
        // rows.
        ModUi.scrollbar(graphics, x + LIST_W + 2, listY, listH,
            visibleRows, EyeItem.CREATIVE_ORDER.length, scroll);
    }

    private void drawSelection(GuiGraphics graphics) {
        if (selected == null) return;

        int y = listY + listH + 3;
        String label = Component.translatable("screen.fantasydna.eye_selected",
            EyeItem.displayName(selected)).getString();
        graphics.drawString(font, label, panelX + 10, y, 0xFF80D8FF, false);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
