// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.network.chat;

import org.jetbrains.annotations.Nullable;

/** The style of a text component (only its colour here). */
public final class Style {
    public static final Style EMPTY = new Style(null);

    @Nullable
    private final TextColor color;

    private Style(@Nullable TextColor color) { this.color = color; }

    @Nullable
    public TextColor getColor() { return color; }

    public Style withColor(@Nullable TextColor c) { return new Style(c); }

    @Override public boolean equals(Object o) { return o instanceof Style s && java.util.Objects.equals(s.color, color); }
    @Override public int hashCode() { return java.util.Objects.hashCode(color); }
}
