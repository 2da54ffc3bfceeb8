/*
 * Draws a panel with one row per weapon bond and a block of navigation buttons pinned to its
 * bottom; the panel height is derived from the sizes of both tables. Bond state is read from
 * ClientDnaData every time isBound runs, both when buttons are built and on every render frame. An
 * unbind click sends one UnbindWeaponPacket per type, records the type in pendingUnbind and
 * rebuilds, which deactivates that button. Entries in pendingUnbind last for the life of this
 * screen instance. Navigation buttons replace this screen with the chosen sub-screen.
 */
package com.selsania.fantasydna.client.screen;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.network.UnbindWeaponPacket;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import java.util.HashSet;
import java.util.Set;

/**
 * Lists the four weapon bonds with an unbind button for each bonded weapon,
 * plus navigation buttons to the other settings screens.
 */
public class WeaponBondScreen extends Screen {
    private static final int PANEL_W = 240;
    private static final int ROW_H = 24;
    /** Bond type id and display name. */
    private static final String[][] WEAPONS = {
            {"MJOLNIR", "Mjolnir"},
            {"STORMBREAKER", "Stormbreaker"},
            {"LEVIATHAN_AXE", "Leviathan Axe"},
            {"POSEIDON_TRIDENT", "Poseidon Trident"},
    };

    private int panelX;
    private int panelY;
    private int panelH;
    /** Bond types whose unbind request has been sent from this screen. */
    private final Set<String> pendingUnbind = new HashSet<>();

    public WeaponBondScreen() {
        super(Component.translatable("screen.fantasydna.weapon_bonds"));
    }

    @Override
    protected void init() {
        // With four weapons and four nav entries this is 46 + 4×24 + 4×(20+4) + 12 = 250 px.
        panelH = 46 + WEAPONS.length * ROW_H + NAV.length * (NAV_H + NAV_GAP) + 12;
        panelX = (this.width - PANEL_W) / 2;
        // The floor of 10 keeps the panel top on screen when the window is shorter than the panel.
        panelY = Math.max(10, (this.height - panelH) / 2);
        rebuild();
    }

    /** Sub-screens reachable from here. */
    private static final String[][] NAV = {
            {"screen.fantasydna.character_clan_levels", "CLAN"},
            {"screen.fantasydna.hud_settings", "HUD"},
            {"screen.fantasydna.jinchuriki", "JINCHURIKI"},
            {"screen.fantasydna.eye_position", "EYES"},
    };
    private static final int NAV_H = 20;
    private static final int NAV_GAP = 4;

    private void rebuild() {
        this.clearWidgets();

        // Pinned navigation buttons at the bottom.
        int navY = panelY + panelH - 8 - NAV.length * (NAV_H + NAV_GAP);
        // With panelH 250, navY starts at panelY+146, so the buttons sit at 146, 170, 194 and 218.
        // The last one ends at 238, leaving 12 px to the panel bottom.
        for (String[] entry : NAV) {
            // Copied into a local so each button's lambda captures its own target id.
            String target = entry[1];
            this.addRenderableWidget(Button.builder(Component.translatable(entry[0]),
                            b -> open(target))
                    .bounds(panelX + 10, navY, PANEL_W - 20, NAV_H).build());
            navY += NAV_H + NAV_GAP;
        }

        // Weapon rows sit at panelY+34, 58, 82 and 106, so the last button ends at 126, above the
        // navigation block that starts at 146.
        int y = panelY + 34;
        for (String[] w : WEAPONS) {
            String type = w[0];
            boolean bound = isBound(type);
            Button b = Button.builder(
                            Component.translatable(bound ? "screen.fantasydna.unbind" : "screen.fantasydna.not_bound"),
                            btn -> {
                                // Rechecks the live bond state at click time. Set.add returns
                                // false for a type that is already pending, so repeated clicks
                                // send only one packet.
                                if (isBound(type) && pendingUnbind.add(type)) {
                                    ModNetwork.sendToServer(new UnbindWeaponPacket(type));
                                    // Rebuilding recreates this row's button as inactive now that
                                    // its type is pending.
                                    rebuild();
                                }
                            })
                    .bounds(panelX + PANEL_W - 90, y, 80, 20)
                    .build();
            // Label and active state come from the state at build time. They change only when
            // rebuild runs again, not when the client data changes.
            b.active = bound && !pendingUnbind.contains(type);
            this.addRenderableWidget(b);
            y += ROW_H;
        }
    }

    /** Sub-screen navigation. */
    private void open(String target) {
        switch (target) {
            // Each case replaces this screen with a new sub-screen instance; an unrecognised id
            // does nothing.
            case "CLAN" -> this.minecraft.setScreen(new ClanLevelScreen());
            case "HUD" -> this.minecraft.setScreen(new HudSettingsScreen());
            case "JINCHURIKI" -> this.minecraft.setScreen(new JinchurikiTransferScreen());
            case "EYES" -> this.minecraft.setScreen(new EyePositionScreen());
            default -> { }
        }
    }

    private static boolean isBound(String type) {
        PlayerDna d = ClientDnaData.get();
        // Without client data every bond reads as unbound, so every unbind button is inactive and
        // every name is drawn grey.
        if (d == null) {
            return false;
        }
        return switch (type) {
            case "MJOLNIR" -> d.isMjolnirBound();
            case "STORMBREAKER" -> d.isStormbreakerBound();
            case "LEVIATHAN_AXE" -> d.isLeviathanAxeBound();
            case "POSEIDON_TRIDENT" -> d.isPoseidonTridentBound();
            default -> false;
        };
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        super.render(g, mouseX, mouseY, partialTick); // draws the buttons
        ModUi.panel(g, this.font, this.title.getString(), panelX, panelY, PANEL_W, panelH);

        int y = panelY + 34;
        for (String[] w : WEAPONS) {
            // Names are recoloured on every frame from live state, so they can change before the
            // buttons are rebuilt.
            boolean bound = isBound(w[0]);
            g.drawString(this.font, Component.literal(w[1]).withStyle(bound ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY),
                    panelX + 12, y + 6, bound ? 0xFFFFFFFF : 0xFF666666, false);
            y += ROW_H;
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
