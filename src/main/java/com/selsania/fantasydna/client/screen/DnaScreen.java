/*
 * A client-side screen for browsing the player's DNA skills and changing their settings. It shows
 * a filtered, searchable, scrollable list of skills. In the list the player can bind skills to
 * loadout keys, toggle passives and change per-skill options such as power level, variant, summon,
 * bijuu or mode. All state is read from the client copy in ClientDnaData. Every handler follows
 * the same order: it updates that local copy first, then sends the matching packet to the server,
 * then calls rebuildSkillWidgets. The rebuild clears every widget and creates them again from the
 * new local values, so labels always reflect the latest change. When optionsSkill is set, the list
 * is replaced by an options page. The UI is laid out in a scaled coordinate space that init sets
 * up and that render and the mouse overrides reproduce.
 */
package com.selsania.fantasydna.client.screen;

import com.selsania.fantasydna.bijuu.BijuuType;
import com.selsania.fantasydna.bijuu.JinchurikiForm;
import com.selsania.fantasydna.capability.DnaType;
import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.capability.SharinganStage;
import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.client.renderer.ShapeshiftRenderer;
import com.selsania.fantasydna.dna.DnaSkill;
import com.selsania.fantasydna.dna.DnaSkillRegistry;
import com.selsania.fantasydna.dna.JutsuBalance;
import com.selsania.fantasydna.dna.PassiveAbility;
import com.selsania.fantasydna.dna.RasenshurikenVariant;
import com.selsania.fantasydna.item.SummoningContractType;
import com.selsania.fantasydna.network.BijuuControlPacket;
import com.selsania.fantasydna.network.ChibakuLevelPacket;
import com.selsania.fantasydna.network.ChibakuModePacket;
import com.selsania.fantasydna.network.JutsuOptionsPacket;
import com.selsania.fantasydna.network.KamuiCastModePacket;
import com.selsania.fantasydna.network.KamuiModePacket;
import com.selsania.fantasydna.network.ModNetwork;
import com.selsania.fantasydna.network.SelectEdoSummonPacket;
import com.selsania.fantasydna.network.SelectSkillPacket;
import com.selsania.fantasydna.network.SelectSummonPacket;
import com.selsania.fantasydna.network.ShinraLevelPacket;
import com.selsania.fantasydna.network.SusanooControlPacket;
import com.selsania.fantasydna.network.TengaiLevelPacket;
import com.selsania.fantasydna.network.TogglePassivePacket;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;

public class DnaScreen extends Screen {

    /**
     * Button with a flat custom look. The nested Builder exists so that the usual
     * builder(...).bounds(...).build() chain produces this subclass instead of a plain Button.
     */
    private static final class DnaButton extends Button {

        private DnaButton(Component title, OnPress action, int x, int y, int w, int h) {
            super(x, y, w, h, title, action, DEFAULT_NARRATION);
        }
        /**
         * Mirrors Button.builder so call sites read the same, but returns the subclass builder.
         */
        public static Builder builder(Component title,OnPress action){return new Builder(title,action);}
        public static class Builder extends Button.Builder {
            /**
             * The builder keeps its own copies of title, action and bounds because build() passes
             * them straight to the DnaButton constructor.
             */
            private final Component title;private final OnPress action;private int x,y,w,h;
            Builder(Component c,OnPress p){super(c,p);this.title=c;this.action=p;}
            @Override public Builder bounds(int x,int y,int w,int h){this.x=x;this.y=y;this.w=w;this.h=h;return this;}
            @Override public Button build(){return new DnaButton(title,action,x,y,w,h);} }

        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float partial) {
            // The fill colour depends on state: inactive first, then hovered or focused, otherwise
            // normal. A one-pixel strip along the bottom edge is drawn over it in a separate
            // colour.
            int border = !active ? 0xFF182431 : isHoveredOrFocused() ? 0xFF315B70 : 0xFF243D51;
            g.fill(getX(), getY(), getX() + width, getY() + height, border);
            g.fill(getX(), getY() + height - 1, getX() + width, getY() + height, active ? 0xFF4B94A8 : 0xFF314252);
            Font font = Minecraft.getInstance().font;
            TextColor color = getMessage().getStyle().getColor();

            // The label is cut to the button width minus 6 pixels so long skill names never spill
            // past the edges, and it is centred vertically on an 8-pixel line height.
            g.drawCenteredString(font, font
            .plainSubstrByWidth(getMessage().getString(), width - 6),
                    getX() + width / 2, getY() + (height - 8) / 2,
                    active ? color == null ? 0xFFE5F6FF : 0xFF000000 | color.getValue() : 0xFF718393);
        }
    }

    /**
     * Factor by which the whole UI is shrunk. It is at most 1, so the UI never grows past its
     * design size.
     */
    private float uiScale = 1.0F;

    // Mouse input is mapped into the scaled UI coordinate space.
    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        return super.mouseClicked(mx / uiScale, my / uiScale, btn);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int btn) {
        return super.mouseReleased(mx / uiScale, my / uiScale, btn);
    }

    @Override
    public void mouseMoved(double mx, double my) {
        super.mouseMoved(mx / uiScale, my / uiScale);
    }

    /**
     * Index of the first visible row in the filtered list. It is clamped on every rebuild and
     * every scroll.
     */
    private int scrollIndex;
    /**
     * Number of skills that passed the filters in the last rebuild; render and mouseScrolled use
     * it without filtering again.
     */
    private int filteredCount;
    private String searchQuery = "";
    private EditBox searchBox;
    /**
     * Set by the search box responder and consumed in tick, so typing triggers at most one rebuild
     * per tick.
     */
    private boolean searchDirty;
    /**
     * When non-null, rebuildSkillWidgets shows the options page for this key instead of the skill
     * list.
     */
    private String optionsSkill;

    /**
     * Rebuilding is deferred to the tick rather than done inside the responder, which runs while
     * the old search box is still handling input. The rebuild makes a brand-new EditBox, so the
     * cursor position is saved beforehand and restored afterwards, and focus is handed back to the
     * new box so typing can continue.
     */
    @Override
    public void tick() {
        if (searchDirty) {
            int cursor = searchBox.getCursorPosition();
            searchDirty = false;
            rebuildSkillWidgets();
            searchBox.setCursorPosition(cursor);
            setFocused(searchBox);
            searchBox.setFocused(true);
        }
    }

    public DnaScreen() {
        super(Component.translatable("screen.fantasydna.dna"));
    }

    @Override
    protected void init() {
        // Shrink the UI on small windows; width and height become scaled coordinates.
        uiScale = Math.min(1.0F, Math.min(width / 460.0F, height / 280.0F));
        width = Math.round(width / uiScale);
        height = Math.round(height / uiScale);
        rebuildSkillWidgets();
    }

    private boolean showUsable = true;
    private boolean showClan = false;

    /**
     * Clears every widget and rebuilds the whole screen from the current state. Every option
     * handler calls this, so it must not leave stale widgets behind.
     */
    private void rebuildSkillWidgets() {
        clearWidgets();
        // Left edge of the content column, 218 units left of centre. The row layout measures all
        // its offsets from here.
        int x = width / 2 - (214 + 4);

        if (optionsSkill != null) {
            searchDirty = false;
            buildOptions(x);
            return;
        }

        // The two filter toggles flip their flag and rebuild. Their labels are computed at build
        // time, which is why a rebuild is needed to refresh them.
        addRenderableWidget(DnaButton.builder(
                Component.literal("Usable: "
                        + (showUsable ? "ON" : "OFF")),
                b -> { showUsable = !showUsable;
                    rebuildSkillWidgets(); })
                .bounds(x, 68, 92, 18).build());

        addRenderableWidget(DnaButton.builder(
                Component.literal("Clan: "
                        + (showClan ? "ON" : "OFF")),
                b -> { showClan = !showClan;
                    rebuildSkillWidgets(); })
                .bounds(x + 92 + 4, 68, 92, 18).build());

        // The search box is recreated on every rebuild and refilled from searchQuery, which is
        // what keeps the text across rebuilds.
        searchBox = new EditBox(font, x + 196, 68, 236, 18, Component.literal("Skill ara"));
        searchBox.setMaxLength(80);
        searchBox.setHint(Component.literal("Skill ara\u2026"));
        searchBox.setValue(searchQuery);
        // Any edit resets scrolling to the top and marks the list dirty for tick.
        searchBox.setResponder(value -> {
            searchQuery = value;
            scrollIndex = 0;
            searchDirty = true;
        });
        addRenderableWidget(searchBox);

        List<DnaSkill> all = DnaSkillRegistry.forPlayer(ClientDnaData.get());
        List<DnaSkill> skills = new ArrayList<>();
        for (DnaSkill s : all) {
            // A skill counts as locked if it has not been unlocked or if it needs an eye the
            // player lacks.
            boolean locked = !ClientDnaData.get().hasUnlockedSkill(s.id()) || !hasRequiredEye(s);
            boolean isClan = s.dnaType() != DnaType.NONE;
            // The filters combine with OR. With both toggles off, every skill is shown. With only
            // Usable on, only unlocked skills that pass the eye check are shown. With both on, a
            // locked clan skill still appears through the clan branch.
            boolean show = (!showUsable && !showClan) || (showUsable && !locked) || (showClan && isClan);
            if (!show)
                continue;
            // The search matches against the display name and the id together, both normalised the
            // same way. An empty query is a substring of everything, so nothing is filtered out by
            // it.
            if (!normalizeSearch(s.displayName() + " " + s.id()).contains(normalizeSearch(searchQuery)))
                continue;
            skills.add(s);
        }

        filteredCount = skills.size();
        int visibleRows = visibleRows();
        // Clamp, for example: 12 matches and 8 visible rows give maxScroll 4, so a saved
        // scrollIndex of 6 drops to 4. Fewer matches than rows gives 0.
        int maxScroll = Math.max(0, skills.size() - visibleRows);
        scrollIndex = Math.max(0, Math.min(scrollIndex, maxScroll));

        // The list starts just below the toolbar row at y 68 (18 high) plus a 4-unit gap, and each
        // row takes 22 units.
        int listY = 88 + 4;

        for (int row = 0; row < Math.min(visibleRows, skills.size() - scrollIndex); row++) {
            DnaSkill skill = skills.get(scrollIndex + row);
            boolean locked = !ClientDnaData.get().hasUnlockedSkill(skill.id()) || !hasRequiredEye(skill);
            int rowY = listY + row * 22;
            // The rasenshuriken row shows the name of the currently chosen variant instead of the
            // skill's own name.
            String name = skill.id().equals("universal_rasenshuriken")
                    ? RasenshurikenVariant.name(ClientDnaData.get().getRasenshurikenVariant())
                    : skill.displayName();
            // For this row, the left arrow steps the variant back, while the name button and the
            // right arrow both step it forward. Together they span the same 194 units as a normal
            // name button.
            if (skill.id().equals("universal_rasenshuriken")) {
                addRenderableWidget(DnaButton.builder(Component.literal("<"), b -> cycleRasenshuriken(-1))
                        .bounds(x, rowY, 18, 20).build());
                addRenderableWidget(
                        DnaButton.builder(Component.literal(name), b -> cycleRasenshuriken(1))
                                .bounds(x + 20, rowY, 154, 20).build());
                addRenderableWidget(DnaButton.builder(Component.literal(">"), b -> cycleRasenshuriken(1))
                        .bounds(x + 196 - 20, rowY, 18, 20).build());
            } else {
                // Normal skill names are inert buttons; the no-op action just draws the name in
                // the shared button style.
                addRenderableWidget(DnaButton.builder(Component.literal(
                        name + (locked ? " [locked]" : "")), b -> {
                        })
                        .bounds(x, rowY, 214 - 20, 20).build());
            }

            // Passive skills get a single wide ON/OFF toggle that covers the slot area (x+198 to
            // x+434) in place of key slots and context controls, which is why the loop continues
            // early.
            PassiveAbility passive = PassiveAbility.byId(skill.id());
            if (passive != null) {
                boolean on = ClientDnaData.get().isPassiveEnabled(passive);
                Button toggle = DnaButton
                        .builder(Component.literal(on ? "ON" : "OFF"), b -> {
                            ClientDnaData.get().togglePassive(passive);
                            ModNetwork.sendToServer(new TogglePassivePacket(
                                    passive.id()));
                            rebuildSkillWidgets();
                        }).bounds(x + 198, rowY, 236, 20).build();
                // A locked passive cannot be toggled, but its current state is still displayed.
                toggle.active = !locked;
                addRenderableWidget(toggle);
                continue;
            }

            // One button per loadout slot, labelled with its key: Z, X, C, V for slots 0 to 3 and
            // N for any other slot. They sit 27 units apart starting at x+198.
            for (int slot = 0; slot < PlayerDna.LOADOUT_SIZE; slot++) {
                // The slot is copied to a final local so the lambda captures this iteration's
                // value.
                int targetSlot = slot;
                String key = switch (slot) {
                    case 0 -> "Z";
                    case 1 -> "X";
                    case 2 -> "C";
                    case 3 -> "V";
                    default -> "N";
                };
                // Binding is sent straight to the server without changing local data or
                // rebuilding. The loadout line in render shows whatever the client copy holds.
                Button slotButton = DnaButton.builder(
                        Component.literal(key),
                        b -> ModNetwork.sendToServer(
                                new SelectSkillPacket(targetSlot, skill.id())))
                        .bounds(x + 198 + slot * 27, rowY, 24, 20).build();
                // A slot is enabled only for unlocked skills that the slot itself accepts
                // according to PlayerDna.slotAccepts.
                slotButton.active = !locked && PlayerDna.slotAccepts(slot, skill.id());
                addRenderableWidget(slotButton);
            }

            // Per-skill extra controls go to the right of the key slots, in a 98-unit wide area.
            addContextControls(skill, x + 336, rowY);
        }
    }

    /**
     * The only eye requirement checked is for Mugen Tsukuyomi, which needs the Rinne Sharingan;
     * every other skill passes.
     */
    private static boolean hasRequiredEye(DnaSkill skill) {
        if ("eye_mugen_tsukuyomi".equals(skill.id()))
            return ClientDnaData.get().hasEye(SharinganStage.RINNE_SHARINGAN);
        return true;
    }

    // Lowercases, folds the dotless i and strips diacritics so search ignores accents.
    private static String normalizeSearch(String text) {
        String lower = text.toLowerCase(Locale.ROOT).replace('ı', 'i');
        return Normalizer
                .normalize(lower,
                        Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "");
    }

    /**
     * Keeps the first character exactly as given and lowercases the rest, so "FIRE" becomes
     * "Fire". Null and empty strings are returned unchanged.
     */
    private static String capitalize(String s) {
        return s == null || s.isEmpty() ? s
                : s.charAt(0)
                        + s.substring(1)
                                .toLowerCase(Locale.ROOT);
    }

    /**
     * Adds the inline controls for one skill row. A scalable skill gets only the Power button and
     * returns. Each remaining branch tests a different id, so at most one of them applies.
     */
    private void addContextControls(DnaSkill skill, int x, int y) {
        if (JutsuBalance.scalable(skill.id())) {
            PlayerDna d = ClientDnaData.get();
            int max = d.getJutsuLevel(skill.id());
            addRenderableWidget(DnaButton
                    .builder(Component.literal("Power " + d.getCastJutsuLevel(skill.id()) + "/" + max),
                            b -> {
                                // Cycles the cast level within 1..max: with max 3, level 2 becomes
                                // 3 and level 3 wraps to 1. The packet carries the current variant
                                // too because JutsuOptionsPacket sends both options together.
                                d.setCastJutsuLevel(skill.id(), d.getCastJutsuLevel(skill.id()) % max + 1);
                                ModNetwork.sendToServer(new JutsuOptionsPacket(skill.id(),
                                        d.getCastJutsuLevel(skill.id()), d.getRasenshurikenVariant()));
                                rebuildSkillWidgets();
                            })
                    .bounds(x, y, 98, 20).build());
            return;
        }
        if (skill.id().equals("universal_kuchiyose")) {
            addSummonInline(x, y);
            return;
        }
        if (skill.id().equals("universal_edo_tensei")) {
            addEdoInline(x, y);
            return;
        }
        if (skill.id().equals("uchiha_susanoo_ultimate")) {
            PlayerDna d = ClientDnaData.get();
            // Clicking requests the next form; selectSusanooForm wraps it within the player's
            // Susanoo level.
            addRenderableWidget(DnaButton
                    .builder(Component.literal("Susanoo " + d.getSelectedSusanooForm() + " / 5"),
                            b -> selectSusanooForm(d.getSelectedSusanooForm() + 1))
                    .bounds(x, y, 98, 20).build());
            return;
        }
        if (skill.id().equals("universal_jinchuriki")) {
            PlayerDna d = ClientDnaData.get();
            // The "B<n>" button opens the bijuu picker page by setting optionsSkill to the
            // "@bijuu" marker.
            addRenderableWidget(
                    DnaButton.builder(Component.literal("B" + d.getSelectedBijuu()), b -> {
                        optionsSkill = "@bijuu";
                        rebuildSkillWidgets();
                    }).bounds(x, y, 26, 20).build());
            var forms = new JinchurikiForm[]{
                    JinchurikiForm.CHAKRA,
                    JinchurikiForm.BIJUU,
                    JinchurikiForm.CLOAK};
            for (int i = 0; i < forms.length; i++) {
                var form = forms[i];
                // Each form button shows the first letter of the form's label and turns gold for
                // the active form.
                MutableComponent label = Component.literal(form.label().substring(0, 1));
                if (d.getJinchurikiForm() == form)
                    label.withStyle(ChatFormatting.GOLD);
                // Requests that exact form. selectForm takes it if available, otherwise the next
                // available form in enum order.
                Button b = DnaButton.builder(label,
                        btn -> selectForm(form.ordinal()))
                        .bounds(x + 28 + i * 24, y, 22, 20).build();
                // Availability depends on the selected bijuu and the jinchuriki level; the tooltip
                // gives the required level.
                b.active = form.available(d.getSelectedBijuu(), d.getJinchurikiLevel());
                b.setTooltip(Tooltip.create(Component
                        .literal(form.label() + " / Lv " + form.requiredLevel()
                                + (form == JinchurikiForm.CHAKRA
                                        ? " (Kurama / Juubi)"
                                        : ""))));
                addRenderableWidget(b);
            }
        }
        if (skill.id().equals("mutant_shapeshift")) {
            PlayerDna d = ClientDnaData.get();
            // A disabled button that only displays the current disguise name, or "None" when the
            // name is empty.
            String nm = ShapeshiftRenderer.disguiseName(d).getString();
            if (nm.isEmpty())
                nm = "None";
            Button b = DnaButton.builder(Component.literal("→ " + nm), btn -> {
            }).bounds(x, y, 98, 20)
                    .build();
            b.active = false;
            addRenderableWidget(b);
        }
        if (skill.id().equals("eye_shinra_tensei")) {
            PlayerDna d = ClientDnaData.get();
            int level = d.getShinraTenseiLevel();
            int max = d.getShinraUnlockedLevel();
            addRenderableWidget(DnaButton.builder(
                    Component.literal("Power " + level + "/" + max),
                    b -> {
                        // The level and max captured here are valid because every click rebuilds
                        // and recaptures them. Example: level 5 of 5 wraps to 1.
                        int n = level % max + 1;
                        d.setShinraTenseiLevel(n);
                        ModNetwork.sendToServer(new ShinraLevelPacket(n));
                        rebuildSkillWidgets();
                    }).bounds(x, y, 98, 20).build());
        }
        if (skill.id().equals("eye_chibaku_tensei")) {
            PlayerDna d = ClientDnaData.get();
            int level = d.getChibakuLevel();
            int max = d.getChibakuUnlockedLevel();
            addRenderableWidget(DnaButton.builder(
                    Component.literal("P" + level + "/" + max),
                    b -> {
                        // Same wrapping cycle as Shinra Tensei, in a half-width button so the mode
                        // button fits beside it.
                        int n = level % max + 1;
                        d.setChibakuLevel(n);
                        ModNetwork.sendToServer(new ChibakuLevelPacket(n));
                        rebuildSkillWidgets();
                    }).bounds(x, y, 48, 20).build());
            // The label reads "Prison" unless Impact is unlocked and fall mode is on. The button
            // is disabled while locked, and the handler checks the unlock again before changing
            // anything.
            boolean unlocked = d.isChibakuImpactUnlocked();
            String modeLabel = !unlocked ? "Prison" : (d.isChibakuFallMode() ? "Impact" : "Prison");
            Button mode = DnaButton.builder(Component.literal(modeLabel),
                    b -> {
                        if (!d.isChibakuImpactUnlocked())
                            return;
                        boolean n = !d.isChibakuFallMode();
                        d.setChibakuFallMode(n);
                        ModNetwork.sendToServer(new ChibakuModePacket(n));
                        rebuildSkillWidgets();
                    }).bounds(x + 50, y, 48, 20).build();
            mode.active = unlocked;
            addRenderableWidget(mode);
        }
        if (skill.id().equals("eye_tengai_shinsei")) {
            PlayerDna d = ClientDnaData.get();
            // Same wrapping power cycle as the other Rinnegan techniques, sent with
            // TengaiLevelPacket.
            int level = d.getTengaiLevel();
            int max = d.getTengaiUnlockedLevel();
            addRenderableWidget(DnaButton.builder(
                    Component.literal("Power " + level + "/" + max),
                    b -> {
                        int n = level % max + 1;
                        d.setTengaiLevel(n);
                        ModNetwork.sendToServer(new TengaiLevelPacket(n));
                        rebuildSkillWidgets();
                    }).bounds(x, y, 98, 20).build());
        }
        if (skill.id().equals("uchiha_kamui_sl")) {
            PlayerDna d = ClientDnaData.get();
            // The visibility mode can only change once invisibility is unlocked; until then the
            // label is fixed to "Visible".
            boolean canInvis = d.isKamuiInvisibleUnlocked();
            String label = canInvis ? (d.isKamuiInvisibleMode() ? "Invisible" : "Visible") : "Visible";
            Button mode = DnaButton.builder(Component.literal(label),
                    b -> {
                        if (!d.isKamuiInvisibleUnlocked())
                            return;
                        boolean n = !d.isKamuiInvisibleMode();
                        d.setKamuiInvisibleMode(n);
                        ModNetwork.sendToServer(new KamuiModePacket(n));
                        rebuildSkillWidgets();
                    }).bounds(x, y, 48, 20).build();
            mode.active = canInvis;
            addRenderableWidget(mode);
            // The cast-mode button, Toggle or Cooldown, appears only after it is unlocked. It
            // flips the value captured at build time, which the rebuild refreshes after each
            // click.
            if (d.isKamuiToggleUnlocked()) {
                boolean toggleMode = d.isKamuiUseToggleMode();
                Button cast = DnaButton.builder(Component.literal(toggleMode ? "Toggle" : "Cooldown"), b -> {
                    boolean n = !toggleMode;
                    d.setKamuiUseToggleMode(n);
                    ModNetwork.sendToServer(new KamuiCastModePacket(n));
                    rebuildSkillWidgets();
                }).bounds(x + 50, y, 48, 20).build();
                addRenderableWidget(cast);
            }
        }
    }

    /**
     * Compact summon picker. It lists the contracts the player holds, in enum order, and hides
     * itself when there are none.
     */
    private void addSummonInline(int x, int y) {
        PlayerDna d = ClientDnaData.get();
        List<SummoningContractType> contracts = new ArrayList<>();
        for (SummoningContractType type : SummoningContractType.values())
            if (d.hasSummoningContract(type))
                contracts.add(type);
        if (contracts.isEmpty())
            return;
        // If the saved summon id matches no held contract, the first contract is shown and becomes
        // the base for stepping.
        SummoningContractType selected = contracts.stream()
                .filter(type -> type.id().equals(d.getSelectedSummon())).findFirst()
                .orElse(contracts.get(0));
        int i = contracts.indexOf(selected);
        String label = Component.translatable("summon.fantasydna.short." + selected.id()).getString();
        // The left arrow steps back; the label and the right arrow both step forward. selectSummon
        // wraps the index, so -1 goes to the last contract.
        addRenderableWidget(
                DnaButton.builder(Component.literal("<"), b -> selectSummon(contracts, i - 1))
                        .bounds(x, y, 20, 20).build());
        addRenderableWidget(DnaButton
                .builder(Component.literal(label),
                        b -> selectSummon(contracts, i + 1))
                .bounds(x + 22, y, 54, 20).build());
        addRenderableWidget(
                DnaButton.builder(Component.literal(">"),
                        b -> selectSummon(contracts, i + 1))
                        .bounds(x + 78, y, 20, 20).build());
    }

    /**
     * Compact Edo Tensei picker over the recorded kills, sorted so the order stays stable between
     * rebuilds.
     */
    private void addEdoInline(int x, int y) {
        PlayerDna d = ClientDnaData.get();
        if (d.getEdoKills().isEmpty())
            return;
        List<String> s = new ArrayList<>(d.getEdoKills());
        s.sort(Comparator.naturalOrder());
        // A selection missing from the list gives indexOf -1, which is clamped to 0, so stepping
        // starts from the first entry.
        int i = Math.max(0, s.indexOf(d.getSelectedEdoSummon()));
        addRenderableWidget(
                DnaButton.builder(Component.literal("<"), b -> selectEdo(s, i - 1))
                        .bounds(x, y, 20, 20).build());
        // The middle button only displays the short entity name and does nothing when clicked.
        addRenderableWidget(DnaButton
                .builder(Component.literal(shortEntityName(d.getSelectedEdoSummon())),
                        b -> {
                        })
                .bounds(x + 22, y, 54, 20).build());
        addRenderableWidget(
                DnaButton.builder(Component.literal(">"), b -> selectEdo(s, i + 1))
                        .bounds(x + 78, y, 20, 20)
                        .build());
    }

    /**
     * Wraps into 1..susanooLevel. Example: level 3 and a request for 4 gives floorMod(3, 3) + 1 =
     * 1; a request for 0 gives 3.
     */
    private void selectSusanooForm(int value) {
        PlayerDna d = ClientDnaData.get();
        int form = Math.floorMod(value - 1, d.getSusanooLevel()) + 1;
        d.setSelectedSusanooForm(form);
        ModNetwork.sendToServer(new SusanooControlPacket(SusanooControlPacket.FORM, form));
        rebuildSkillWidgets();
    }

    /**
     * Same wrapping rule with a fixed range of 1..3.
     */
    private void selectSusanooSize(int value) {
        int size = Math.floorMod(value - 1, 3) + 1;
        ClientDnaData.get().setSusanooSize(size);
        ModNetwork.sendToServer(new SusanooControlPacket(SusanooControlPacket.SIZE, size));
        rebuildSkillWidgets();
    }

    /**
     * Advances to the next owned bijuu by tail count. With owned tails 1, 4, 9 and 4 selected, i
     * is 1 and selectBijuu(2) picks 9; with 9 selected it wraps to 1. When the selection is not
     * owned, i stays 0 and the second owned bijuu is chosen.
     */
    private void cycleBijuu() {
        List<BijuuType> owned = new ArrayList<>();
        for (BijuuType t : BijuuType.values())
            if (ClientDnaData.get().hasBijuu(t.tails()))
                owned.add(t);
        if (owned.isEmpty())
            return;
        int i = 0;
        for (int n = 0; n < owned.size(); n++)
            if (owned.get(n).tails() == ClientDnaData.get().getSelectedBijuu())
                i = n;
        selectBijuu(owned, i + 1);
    }

    private void cycleRasenshuriken(int step) {
        PlayerDna data = ClientDnaData.get();
        // There are three variants, 0 to 2, and both step directions wrap, skipping variants that
        // are not available. The packet also carries the current cast level because it sends both
        // options together.
        int variant = data.getRasenshurikenVariant();
        // Tries at most three steps. Example: from 0 stepping +1 with variant 1 unavailable, it
        // lands on 2. If no variant is available, three steps bring it back to where it started.
        for (int i = 0; i < 3; i++) {
            variant = Math.floorMod(variant + step, 3);
            if (RasenshurikenVariant.available(data, variant))
                break;
        }
        data.setRasenshurikenVariant(variant);
        ModNetwork.sendToServer(new JutsuOptionsPacket("universal_rasenshuriken",
                data.getCastJutsuLevel("universal_rasenshuriken"), data.getRasenshurikenVariant()));
        rebuildSkillWidgets();
    }

    /**
     * Options page that replaces the list. It has a full-width Back button that clears
     * optionsSkill, then either the bijuu grid or the level and variant choices for optionsSkill.
     */
    private void buildOptions(int x) {
        PlayerDna data = ClientDnaData.get();
        addRenderableWidget(DnaButton.builder(Component.literal("< Geri"),
                b -> {
                    optionsSkill = null;
                    rebuildSkillWidgets();
                }).bounds(x, 68, 434, 20).build());
        if (optionsSkill.equals("@bijuu")) {
            ArrayList<BijuuType> owned = new ArrayList<>();
            for (var t : BijuuType.values())
                if (data.hasBijuu(t.tails()))
                    owned.add(t);
            // Owned bijuu are laid out in two columns 218 units apart with rows 25 apart. The
            // current one is marked with "> ".
            for (int i = 0; i < owned.size(); i++) {
                int index = i;
                var t = owned.get(i);
                String label = (t.tails() == data.getSelectedBijuu() ? "> " : "") + t.displayName();
                addRenderableWidget(
                        DnaButton.builder(Component.literal(label), b -> selectBijuu(owned, index))
                                .bounds(x + (i % 2) * 218, 100 + (i / 2) * 25, 216, 22)
                                .build());
            }
            return;
        }
        int max = data.getJutsuLevel(optionsSkill);
        // Shows five level buttons; those above the unlocked level are disabled. Picking one sets
        // the cast level directly instead of cycling.
        for (int i = 1; i <= 5; i++) {
            int power = i;
            Button b = DnaButton.builder(
                    Component.literal(
                            (data.getCastJutsuLevel(optionsSkill) == i ? "> " : "") + "Lv " + i),
                    btn -> {
                        data.setCastJutsuLevel(optionsSkill, power);
                        ModNetwork.sendToServer(new JutsuOptionsPacket(optionsSkill, power,
                                data.getRasenshurikenVariant()));
                        rebuildSkillWidgets();
                    }).bounds(x + (i - 1) * 87, 100, 85, 24).build();
            b.active = i <= max;
            addRenderableWidget(b);
        }
        // For rasenshuriken, one row per variant is added. Unavailable rows are disabled, and the
        // handler also checks availability again before applying.
        if (optionsSkill.equals("universal_rasenshuriken")) {
            for (int i = 0; i < 3; i++) {
                int variant = i;
                Button b = DnaButton
                        .builder(
                                Component.literal((data.getRasenshurikenVariant() == i ? "> " : "")
                                        + RasenshurikenVariant.name(i)),
                                btn -> {
                                    if (!RasenshurikenVariant.available(data, variant))
                                        return;
                                    data.setRasenshurikenVariant(variant);
                                    ModNetwork.sendToServer(new JutsuOptionsPacket(optionsSkill,
                                            data.getCastJutsuLevel(optionsSkill), variant));
                                    rebuildSkillWidgets();
                                })
                        .bounds(x, 137 + i * 28, 434, 24).build();
                b.active = RasenshurikenVariant.available(data, i);
                addRenderableWidget(b);
            }
        }
    }

    /**
     * Wider Edo selector. It requires the skill to be unlocked and at least one kill, and shows
     * "-" when nothing is selected.
     */
    private void addEdoSelector(int x, int y) {
        PlayerDna data = ClientDnaData.get();
        if (!data.hasUnlockedSkill("universal_edo_tensei") || data.getEdoKills().isEmpty())
            return;
        List<String> summons = new ArrayList<>(data.getEdoKills());
        summons.sort(Comparator.naturalOrder());
        String selected = data.getSelectedEdoSummon();
        int index = Math.max(0, summons.indexOf(selected));
        String label = selected.isBlank() ? "-" : shortEntityName(selected);
        addRenderableWidget(
                DnaButton.builder(Component.literal("<"), b -> selectEdo(summons, index - 1))
                        .bounds(x, y, 24, 20).build());
        addRenderableWidget(DnaButton
                .builder(Component.literal("Edo: " + label), b -> selectEdo(summons, index + 1))
                .bounds(x + 28, y, 164, 20).build());
        addRenderableWidget(
                DnaButton.builder(Component.literal(">"), b -> selectEdo(summons, index + 1))
                        .bounds(x + 196, y, 24, 20).build());
    }

    /**
     * Wraps any index into the list, so index -1 picks the last entry. An empty list is ignored.
     */
    private void selectEdo(List<String> summons, int index) {
        if (summons.isEmpty())
            return;
        int wrapped = Math.floorMod(index, summons.size());
        String selected = summons.get(wrapped);
        ClientDnaData.get().setSelectedEdoSummon(selected);
        ModNetwork.sendToServer(new SelectEdoSummonPacket(selected));
        rebuildSkillWidgets();
    }

    /**
     * Wider summon selector showing the full contract name and its level. Like the inline version,
     * it falls back to the first held contract.
     */
    private void addSummonSelector(int x, int y) {
        PlayerDna data = ClientDnaData.get();
        if (!data.hasUnlockedSkill("universal_kuchiyose"))
            return;
        List<SummoningContractType> contracts = new ArrayList<>();
        for (SummoningContractType type : SummoningContractType.values())
            if (data.hasSummoningContract(type))
                contracts.add(type);
        if (contracts.isEmpty())
            return;
        SummoningContractType selected = contracts.stream()
                .filter(type -> type.id().equals(data.getSelectedSummon())).findFirst()
                .orElse(contracts.get(0));
        int index = contracts.indexOf(selected);
        String label = "Kuchiyose: " + selected.displayName().getString() + " L"
                + data.getSummoningContractLevel(selected);
        addRenderableWidget(
                DnaButton.builder(Component.literal("<"),
                        button -> selectSummon(contracts, index - 1))
                        .bounds(x, y, 24, 20).build());
        addRenderableWidget(DnaButton
                .builder(Component.literal(label),
                        button -> selectSummon(contracts, index + 1))
                .bounds(x + 28, y, 164, 20).build());
        addRenderableWidget(
                DnaButton.builder(Component.literal(">"),
                        button -> selectSummon(contracts, index + 1))
                        .bounds(x + 196, y, 24, 20).build());
    }

    /**
     * Wraps the index with floorMod, updates the client copy, notifies the server and rebuilds.
     */
    private void selectSummon(List<SummoningContractType> contracts, int index) {
        if (contracts.isEmpty())
            return;
        SummoningContractType selected = contracts.get(Math.floorMod(index, contracts.size()));
        ClientDnaData.get().setSelectedSummon(selected);
        ModNetwork.sendToServer(new SelectSummonPacket(selected.id()));
        rebuildSkillWidgets();
    }

    /**
     * Shown if either the jinchuriki skill or the eight trigrams seal is unlocked. The form button
     * appears only with the jinchuriki skill.
     */
    private void addBijuuSelectors(int x, int y) {
        PlayerDna data = ClientDnaData.get();
        if (!data.hasUnlockedSkill("universal_jinchuriki")
                && !data.hasUnlockedSkill("universal_eight_trigrams_seal"))
            return;
        List<BijuuType> owned = new ArrayList<>();
        for (BijuuType type : BijuuType.values())
            if (data.hasBijuu(type.tails()))
                owned.add(type);
        if (!owned.isEmpty()) {
            BijuuType selected = owned.stream()
                    .filter(type -> type.tails() == data.getSelectedBijuu()).findFirst()
                    .orElse(owned.get(0));
            // The bijuu button steps forward through the owned list; an unmatched selection starts
            // from the first entry.
            int index = owned.indexOf(selected);
            addRenderableWidget(DnaButton
                    .builder(Component.literal("Bijuu: " + selected.displayName()),
                            b -> selectBijuu(owned, index + 1))
                    .bounds(x, y, 126, 20).build());
        }
        if (data.hasUnlockedSkill("universal_jinchuriki")) {
            JinchurikiForm form = data.getJinchurikiForm();
            // Requests the next form by ordinal; selectForm skips unavailable forms and wraps
            // around.
            addRenderableWidget(
                    DnaButton.builder(Component.literal("Form: " + shortForm(form)),
                            b -> selectForm(form.ordinal() + 1)).bounds(x, y + 22, 126, 20)
                            .build());
        }
    }

    /**
     * Stores the tail count, not the enum, in both the client copy and the packet.
     */
    private void selectBijuu(List<BijuuType> owned, int index) {
        BijuuType selected = owned.get(Math.floorMod(index, owned.size()));
        ClientDnaData.get().setSelectedBijuu(selected.tails());
        ModNetwork.sendToServer(new BijuuControlPacket(BijuuControlPacket.SELECT, selected.tails()));
        rebuildSkillWidgets();
    }

    // Picks the first form available from the given index onward, falling back to CLOAK.
    private void selectForm(int index) {
        PlayerDna data = ClientDnaData.get();
        JinchurikiForm form = JinchurikiForm.CLOAK;
        // Checks each form once, starting at index and wrapping. Example: with three forms, index
        // 3 checks forms 0, 1, 2 in turn.
        for (int i = 0; i < JinchurikiForm.values().length; i++) {
            JinchurikiForm candidate = JinchurikiForm.values()[Math.floorMod(index + i,
                    JinchurikiForm.values().length)];
            if (candidate.available(data.getSelectedBijuu(), data.getJinchurikiLevel())) {
                form = candidate;
                break;
            }
        }
        ClientDnaData.get().setJinchurikiForm(form);
        ModNetwork.sendToServer(new BijuuControlPacket(BijuuControlPacket.FORM, form.ordinal()));
        rebuildSkillWidgets();
    }

    private static String shortForm(JinchurikiForm form) {
        return form.label();
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double amount) {
        DnaSkillRegistry.forPlayer(ClientDnaData.get());
        // Uses filteredCount from the last rebuild. Scrolling up (positive amount) lowers
        // scrollIndex by one row and scrolling down raises it, clamped to 0..maxScroll.
        int maxScroll = Math.max(0, filteredCount - visibleRows());
        int next = Math.max(0, Math.min(maxScroll, scrollIndex - (int) Math.signum(amount)));
        // The widgets are rebuilt only when the position actually changes; otherwise the event
        // goes to the default handling.
        if (next != scrollIndex) {
            scrollIndex = next;
            rebuildSkillWidgets();
            return true;
        }
        return super.mouseScrolled(mx, my, sx, amount);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        // Everything after this point is drawn in the scaled space that init sized width and
        // height for, and popPose restores the original transform at the end.
        g.pose().pushPose();
        g.pose().scale(uiScale, uiScale, 1.0F);
        // The panel is 448 units wide and starts 6 units left of the content column used by
        // rebuildSkillWidgets, so the widgets sit inside its margins.
        int x = width / 2 - 228 + 4;
        g.fill(x, 8, x + 448, height - 6, 0xEE101B29);
        g.fill(x, 8, x + 448, 10, 0xFF56CFDF);
        g.fill(x + 6, 29, x + 442, 30, 0xFF2D5064);
        g.drawString(font, title, x + 10, 17, 0xFF8AE7EE);
        PlayerDna data = ClientDnaData.get();
        g.drawString(font, "Mana " + data.getMana() + " / " + data.getMaxMana(), x + 300, 17,
                0xFF8AE7EE);
        // The loadout summary is split over two lines, Z and X on the first and C, V and N on the
        // second, each trimmed to 426 units.
        String upper = "Z: " + displaySkill(data.getLoadoutSkill(0)) + "   X: "
                + displaySkill(data.getLoadoutSkill(1));
        String lower = "C: " + displaySkill(data.getLoadoutSkill(2)) + "   V: "
                + displaySkill(data.getLoadoutSkill(3)) + "   N: "
                + displaySkill(data.getLoadoutSkill(4));
        g.drawString(font, font.plainSubstrByWidth(upper, 426), x + 10, 36, 0xFFE3EBF4);
        g.drawString(font, font.plainSubstrByWidth(lower, 426), x + 10, 49, 0xFFABBED3);
        g.drawString(font, filteredCount + " skill", x + 370, 49, 0xFF8AE7EE);

        // Draws alternating stripes behind each built row. y 91 sits one unit above the widget
        // rows at 92, and the count matches the number of rows the last rebuild created.
        for (int row = 0; row < Math.min(visibleRows(), filteredCount - scrollIndex); row++) {
            int y = 91 + row * 22;
            g.fill(x + 5, y, x + 443, y + 21,
                    (row & 1) == 0 ? 0xFF17293B : 0xFF1C3144);
        }
        for (Renderable widget : renderables) {
            // Widgets live in scaled coordinates, so the mouse position is divided by the scale
            // before hover checks.
            widget.render(g, (int) (mouseX / uiScale), (int) (mouseY / uiScale), partialTick);
        }
        g.pose().popPose();
    }

    /**
     * Always shows at least 8 rows. Example: a scaled height of 400 gives (400 - 100) / 22 = 13
     * rows, and the minimum height of 280 gives 8.
     */
    private int visibleRows() {
        return Math.max(8, (height - 100) / 22);
    }

    /**
     * A blank or null id is shown as "-", and an id missing from the registry is shown as the raw
     * id.
     */
    private static String displaySkill(String skillId) {
        if (skillId == null || skillId.isBlank())
            return "-";
        DnaSkill skill = DnaSkillRegistry.byId(skillId);
        return skill == null ? skillId : skill.displayName();
    }

    /**
     * Keeps the text after the last '/' or ':', whichever comes later. For example,
     * "mod:boss/warden" gives "warden". A string with no separator, or one ending in a separator,
     * is returned whole.
     */
    private static String shortEntityName(String entityId) {
        int slash = entityId.lastIndexOf('/');
        int colon = entityId.lastIndexOf(':');
        int index = Math.max(slash, colon);
        return index >= 0 && index + 1 < entityId.length() ? entityId.substring(index + 1) : entityId;
    }

    /**
     * Wraps the label in brackets when active, and returns an empty string otherwise.
     */
    private static String weaponLabel(boolean active, String label) {
        return active ? "[" + label + "]" : "";
    }
}
