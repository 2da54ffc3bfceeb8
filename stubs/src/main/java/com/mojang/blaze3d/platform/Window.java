// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package com.mojang.blaze3d.platform;

/** The game window: 854 by 480 pixels at GUI scale 2 (no real window is opened). */
public final class Window {
    private final int width = 854;
    private final int height = 480;
    private final double guiScale = 2.0;

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }
}
