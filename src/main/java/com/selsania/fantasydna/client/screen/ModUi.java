package com.selsania.fantasydna.client.screen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

/**
 * The shared look of the mod's small screens: a framed panel with a title bar, sunken insets,
 * section headings, progress bars and a scrollbar, in the colours the screens use for text.
 */
public final class ModUi {
    private static final int BODY = 0xE0101018;
    private static final int BORDER = 0xFF2E2E3C;
    private static final int ACCENT = 0xFF80D8FF;
    private static final int TITLE = 0xFFE8E8F0;
    private static final int MUTED = 0xFF7A7A90;
    private static final int INSET_FILL = 0xFF0A0A10;
    private static final int INSET_SHADE = 0xFF050508;
    private static final int INSET_LIGHT = 0xFF26263A;
    /** The title bar is this tall; screens start their content below it. */
    private static final int TITLE_H = 18;

    private ModUi() {}

    /**
     * Most screens call this after super.render, so the body is filled around the open screen's
     * visible widgets instead of over them; a screen that draws it first gets the same panel.
     */
    public static void panel(GuiGraphics g, Font font, String title, int x, int y, int w, int h) {
        fillAroundWidgets(g, x + 1, y + 1, x + w - 1, y + h - 1, BODY);
        g.fill(x, y, x + w, y + 1, ACCENT);
        g.fill(x, y + h - 1, x + w, y + h, BORDER);
        g.fill(x, y + 1, x + 1, y + h - 1, BORDER);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, BORDER);
        g.drawString(font, font.plainSubstrByWidth(title, w - 16), x + 8, y + 6, TITLE, false);
        g.fill(x + 6, y + TITLE_H - 1, x + w - 6, y + TITLE_H, BORDER);
    }

    /** A bar filled to fraction (clamped to 0..1) in argb, with the label centred on it. */
    public static void bar(GuiGraphics g, Font font, int x, int y, int w, int h, double fraction, int argb,
                           String label) {
        inset(g, x, y, w, h);
        double f = Double.isNaN(fraction) ? 0.0 : Math.max(0.0, Math.min(1.0, fraction));
        int filled = (int) Math.round((w - 2) * f);
        if (filled > 0) {
            g.fill(x + 1, y + 1, x + 1 + filled, y + h - 1, argb);
        }
        if (label != null && !label.isEmpty()) {
            g.drawString(font, label, x + (w - font.width(label)) / 2, y + (h - 7) / 2, 0xFFFFFFFF, true);
        }
    }

    /** A sunken box: darker fill, shaded top-left edge and lit bottom-right edge. */
    public static void inset(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, INSET_FILL);
        g.fill(x, y, x + w, y + 1, INSET_SHADE);
        g.fill(x, y + 1, x + 1, y + h, INSET_SHADE);
        g.fill(x + 1, y + h - 1, x + w, y + h, INSET_LIGHT);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, INSET_LIGHT);
    }

    /** A heading: the title, then a rule out to width w at mid-text height. */
    public static void section(GuiGraphics g, Font font, String title, int x, int y, int w) {
        int end = g.drawString(font, title, x, y, MUTED, false);
        if (end + 4 < x + w) {
            g.fill(end + 4, y + 4, x + w, y + 5, BORDER);
        }
    }

    /**
     * A 4 px track of height h with a thumb sized visible/total and placed by scroll; nothing
     * when every row fits.
     */
    public static void scrollbar(GuiGraphics g, int x, int y, int h, int visible, int total, int scroll) {
        if (total <= visible || visible <= 0) {
            return;
        }
        g.fill(x, y, x + 4, y + h, 0x40FFFFFF);
        int thumb = Math.max(8, h * visible / total);
        int maxScroll = total - visible;
        int top = y + (h - thumb) * Math.max(0, Math.min(maxScroll, scroll)) / maxScroll;
        g.fill(x, top, x + 4, top + thumb, ACCENT);
    }

    /** Inclusive of the top-left edge, exclusive of the bottom-right. */
    public static boolean inBounds(int mouseX, int mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * Fills the rectangle band by band, leaving out the visible widgets of the open screen, so
     * widgets already drawn stay on top.
     */
    private static void fillAroundWidgets(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        List<int[]> holes = new ArrayList<>();
        Screen screen = Minecraft.getInstance().screen;
        if (screen != null) {
            for (GuiEventListener child : screen.children()) {
                if (child instanceof AbstractWidget w && w.visible) {
                    int hx0 = Math.max(x0, w.getX()), hy0 = Math.max(y0, w.getY());
                    int hx1 = Math.min(x1, w.getX() + w.getWidth()), hy1 = Math.min(y1, w.getY() + w.getHeight());
                    if (hx0 < hx1 && hy0 < hy1) holes.add(new int[]{hx0, hy0, hx1, hy1});
                }
            }
        }
        holes.sort(Comparator.comparingInt(r -> r[0]));
        TreeSet<Integer> edges = new TreeSet<>(List.of(y0, y1));
        for (int[] r : holes) {
            edges.add(r[1]);
            edges.add(r[3]);
        }
        Integer top = null;
        for (int bottom : edges) {
            if (top != null) {
                // Within a band every hole either spans it fully or misses it.
                int x = x0;
                for (int[] r : holes) {
                    if (r[1] <= top && r[3] >= bottom) {
                        if (r[0] > x) g.fill(x, top, r[0], bottom, color);
                        x = Math.max(x, r[2]);
                    }
                }
                if (x < x1) g.fill(x, top, x1, bottom, color);
            }
            top = bottom;
        }
    }
}
