package com.selsania.fantasydna.client;

import com.selsania.fantasydna.config.FantasyDnaConfig;
import com.selsania.fantasydna.config.HudCorner;

/**
 * The client read side of the overlay settings (see {@link FantasyDnaConfig}) and
 * the corner geometry of the HUD overlays.
 *
 * <p>Corners are resolved from the given screen size, so a resize re-anchors the
 * overlays. A bottom corner steps above the vanilla hotbar.
 */
public final class HudLayout {
    private HudLayout() {}

    /** Edge inset, in GUI pixels. */
    public static final int MARGIN = 6;
    /** Clearance above the bottom edge for a bottom corner — one vanilla hotbar row. */
    private static final int HOTBAR = 22;

    public static HudCorner skillCorner() {
        return FantasyDnaConfig.CLIENT_HUD_SKILL_CORNER.get();
    }

    public static HudCorner eyeCorner() {
        return FantasyDnaConfig.CLIENT_HUD_EYE_CORNER.get();
    }

    /** Scale as a multiplier — the config stores a percentage. */
    public static float scale() {
        // Stored as a percentage; 150 gives 1.5.
        return FantasyDnaConfig.CLIENT_HUD_SCALE.get() / 100F;
    }

    public static float opacity() {
        return FantasyDnaConfig.CLIENT_HUD_OPACITY.get() / 100F;
    }

    public static void setSkillCorner(HudCorner corner) {
        FantasyDnaConfig.CLIENT_HUD_SKILL_CORNER.set(corner);
        // Two overlays never share a corner: take it from the other one.
        if (corner.visible() && eyeCorner() == corner) {
            FantasyDnaConfig.CLIENT_HUD_EYE_CORNER.set(HudCorner.HIDDEN);
        }
        save();
    }

    public static void setEyeCorner(HudCorner corner) {
        FantasyDnaConfig.CLIENT_HUD_EYE_CORNER.set(corner);
        if (corner.visible() && skillCorner() == corner) {
            FantasyDnaConfig.CLIENT_HUD_SKILL_CORNER.set(HudCorner.HIDDEN);
        }
        save();
    }

    public static void setScale(int percent) {
        // Kept within 50-200%; a request of 300 is stored as 200.
        FantasyDnaConfig.CLIENT_HUD_SCALE.set(Math.max(50, Math.min(200, percent)));
        save();
    }

    public static void setOpacity(int percent) {
        // Kept within 20-100%, so the overlay is never fully transparent.
        FantasyDnaConfig.CLIENT_HUD_OPACITY.set(Math.max(20, Math.min(100, percent)));
        save();
    }

    private static void save() {
        // Every setter writes the client config out immediately.
        FantasyDnaConfig.CLIENT_SPEC.save();
    }

    /**
     * Top-left GUI coordinates for an element of the given size.
     *
     * @param bottomClearance space to keep free under a bottom corner
     */
    public static int[] anchor(HudCorner corner, int screenW, int screenH, int w, int h, int bottomClearance) {
        // On a 320-wide screen, a 40-wide element in a right corner gets x = 274.
        int x = corner.left() ? MARGIN : screenW - w - MARGIN;
        // On a 240-high screen, a 20-high element in a bottom corner with hotbar clearance gets y
        // = 240 - 20 - 6 - 22 = 192.
        int y = corner.top()
                ? MARGIN
                : screenH - h - MARGIN - bottomClearance;
        return new int[] {x, y};
    }

    /** The clearance a bottom corner needs — the hotbar row. */
    public static int bottomClearance(HudCorner corner) {
        return corner.top() ? 0 : HOTBAR;
    }
}
