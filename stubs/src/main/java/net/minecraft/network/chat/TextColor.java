// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** An RGB text colour. */
public final class TextColor {
    private final int value;

    private TextColor(int value) { this.value = value; }

    public static TextColor fromRgb(int rgb) { return new TextColor(rgb & 0xFFFFFF); }

    public static TextColor fromLegacyFormat(ChatFormatting format) { return fromRgb(format.getColor()); }

    public int getValue() { return value; }

    @Override public boolean equals(Object o) { return o instanceof TextColor c && c.value == value; }
    @Override public int hashCode() { return value; }
    @Override public String toString() { return String.format("#%06X", value); }
}
