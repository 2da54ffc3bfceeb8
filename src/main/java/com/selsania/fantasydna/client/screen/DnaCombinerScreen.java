/*
 * Lets the player pick up to DnaTrait.MAX_TRAITS traits and sends the chosen set to the server in
 * one ApplyTraitsPacket. The selection starts as the player's current traits from the client copy;
 * each toggle changes the local set and rebuilds every button so labels and colours match it. A
 * trait can be added only when there is room and the player owns it, carries its base potion or is
 * in creative mode, while removal is always allowed.
 */
package com.selsania.fantasydna.client.screen;

import com.selsania.fantasydna.capability.DnaTrait;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.network.ApplyTraitsPacket;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.registry.ModItems;

import java.util.EnumSet;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;

public class DnaCombinerScreen extends Screen {

    private static final int PANEL_W = 260;

    private int panelX, panelY, panelH;

    /**
     * Local working set; nothing reaches the server until confirm is pressed.
     */
    private final EnumSet<DnaTrait> selected = EnumSet.noneOf(DnaTrait.class);

    public DnaCombinerScreen() {
        super(Component.translatable("screen.fantasydna.dna_combiner"));
    }

    @Override
    protected void init() {
        // A 42 px header, 22 px per trait row and 34 px for the confirm button; with the eight
        // traits in basePotion that is 252.
        panelH = 42 + DnaTrait.values().length * 22 + 34;
        panelX = (this.width - PANEL_W) / 2;
        panelY = (this.height - panelH) / 2;

        selected.clear();
        selected.addAll(ClientDnaData.get().getTraits());

        rebuild();
    }

    private void rebuild() {
        this.clearWidgets();
        int y = panelY + 42;
        for (DnaTrait trait : DnaTrait.values()) {
            boolean on = selected.contains(trait);
            Button b = Button.builder(label(trait, on), btn -> {
                // Removal is unconditional; an add does nothing when the set is full or the trait
                // is neither owned, carried as a potion, nor allowed by creative mode.
                if (selected.contains(trait)) {
                    selected.remove(trait);
                } else if (selected.size() < DnaTrait.MAX_TRAITS
                        && (hasPotion(trait) || creative() || ClientDnaData.get().hasTrait(trait))) {
                    selected.add(trait);
                }
                rebuild();
            }).bounds(panelX + 12, y, PANEL_W - 24, 18).build();
            this.addRenderableWidget(b);
            y += 22;
        }

        Button confirm = Button.builder(
                        Component.translatable("screen.fantasydna.combine_confirm"), btn -> {
                    // EnumSet.copyOf gives the packet its own set, so later edits to selected do
                    // not touch it; an empty selection sends an empty set.
                    ModNetwork.sendToServer(new ApplyTraitsPacket(
                            EnumSet.copyOf(selected.isEmpty() ? EnumSet.noneOf(DnaTrait.class) : selected)));
                    // The screen closes right after sending, so each open sends at most one
                    // packet.
                    onClose();
                }).bounds(panelX + 12, panelY + panelH - 26, PANEL_W - 24, 20).build();
        this.addRenderableWidget(confirm);
    }

    private Component label(DnaTrait trait, boolean on) {
        Component name = Component.translatable(
                "trait.fantasydna." + trait.name().toLowerCase(Locale.ROOT));
        // A checked or unchecked box character goes in front of the name.
        String box = on ? "\u2611 " : "\u2610 ";
        // An owned trait needs no potion; otherwise the base potion must be in
        // the inventory (or the player is in creative).
        boolean owned = ClientDnaData.get().hasTrait(trait);
        boolean affordable = owned || hasPotion(trait) || creative();
        // Selected rows are aqua, pickable rows white and the rest dark gray.
        ChatFormatting colour = on ? ChatFormatting.AQUA
                : affordable ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY;
        // The suffix carries section-sign formatting codes for its own grey tone.
        String suffix = owned ? " §7(owned)" : affordable ? "" : " §8(need potion)";
        return Component.literal(box).append(name).append(Component.literal(suffix)).withStyle(colour);
    }

    /**
     * True only while a player exists and has the instant-build ability of creative mode.
     */
    private boolean creative() {
        return minecraft != null && minecraft.player != null
                && minecraft.player.getAbilities().instabuild;
    }

    /**
     * Scans every inventory slot for the trait's base potion item; false when there is no player.
     */
    private boolean hasPotion(DnaTrait trait) {
        Item potion = basePotion(trait);
        if (potion == null || minecraft == null || minecraft.player == null) return false;
        Inventory inventory = minecraft.player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i).is(potion)) return true;
        }
        return false;
    }

    /**
     * Maps each trait to its potion item; as a switch expression with no default it must name
     * every DnaTrait constant, so a new trait needs a case here.
     */
    private static Item basePotion(DnaTrait trait) {
        return switch (trait) {
            case TANRI -> ModItems.TANRI_DNA_POTION.get();
            case UCHIHA -> ModItems.UCHIHA_DNA_POTION.get();
            case HYUGA -> ModItems.HYUGA_DNA_POTION.get();
            case CHINOIKE -> ModItems.CHINOIKE_DNA_POTION.get();
            case MUTANT -> ModItems.MUTANT_DNA_POTION.get();
            case WITCHER -> ModItems.WITCHER_DNA_POTION.get();
            case PALADIN -> ModItems.PALADIN_DNA_POTION.get();
            case WIZARD -> ModItems.WIZARD_DNA_POTION.get();
        };
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(g, mouseX, mouseY, partialTick);
        super.render(g, mouseX, mouseY, partialTick); // widgets first
        ModUi.panel(g, font, this.title.getString(), panelX, panelY, PANEL_W, panelH);
        g.drawString(font, Component.translatable("screen.fantasydna.trait_selected",
                        selected.size(), DnaTrait.MAX_TRAITS),
                panelX + 12, panelY + 26, 0xFF7A7A90, false);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
