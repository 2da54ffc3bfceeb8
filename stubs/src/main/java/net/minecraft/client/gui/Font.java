// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.gui;

/** A fixed-width font: every character is 6 pixels wide. */
public class Font {
    private static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        return text.length() <= chars ? text : text.substring(0, chars);
    }
}
