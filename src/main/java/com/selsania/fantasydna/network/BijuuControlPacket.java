/*
 * Carries one action code and one integer value from the Jinchuriki UI. handle switches on the
 * action to change the sender's DNA data: it sets the selected bijuu, sets the form if it is
 * unlocked, toggles the active state, or moves a bijuu between the player and the nearest Gedo
 * Mazo. Branches that finish without an early return sync the player to trackers. Invalid values,
 * TAIL_COUNT and unknown actions return before that sync.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.bijuu.JinchurikiForm;
import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.entity.GedoMazoEntity;
import com.selsania.fantasydna.platform.NetContext;

import java.util.Comparator;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Client -> server Jinchuriki UI actions. */
public record BijuuControlPacket(int action, int value) {
    public static final int SELECT = 0;     // set selected bijuu
    public static final int FORM = 1;       // set form index (rejected if locked)
    public static final int TOGGLE = 2;     // toggle bijuu state
    public static final int TO_GEDO = 3;    // move a sealed bijuu into a nearby Gedo Mazo
    public static final int FROM_GEDO = 4;  // take that bijuu back out of a nearby Gedo Mazo
    public static final int TAIL_COUNT = 5; // ignored by the server

    /**
     * Two fixed four-byte ints, action then value; decode must read them in that same order.
     */
    public static void encode(BijuuControlPacket p, FriendlyByteBuf b) { b.writeInt(p.action); b.writeInt(p.value); }
    public static BijuuControlPacket decode(FriendlyByteBuf b) { return new BijuuControlPacket(b.readInt(), b.readInt()); }

    public static void handle(BijuuControlPacket p, NetContext c) {
        ServerPlayer sp = c.sender();
        if (sp == null) return;
        Dna.get(sp).ifPresent(d -> {
            switch (p.action) {
                case SELECT -> d.setSelectedBijuu(p.value);
                case FORM -> {
                    // value is used as an index into JinchurikiForm.values(); anything out of
                    // range returns without a change or a sync.
                    if (p.value < 0 || p.value >= JinchurikiForm.values().length) return;
                    JinchurikiForm f = JinchurikiForm.values()[p.value];
                    // A locked form is refused with a message that includes its required level;
                    // the CHAKRA form uses its own message key.
                    if (f.available(d.getSelectedBijuu(), d.getJinchurikiLevel())) d.setJinchurikiForm(f);
                    else sp.displayClientMessage(Component.translatable(
                            f == JinchurikiForm.CHAKRA ? "message.fantasydna.chakra_form_locked"
                                    : "message.fantasydna.bijuu_form_locked", f.requiredLevel()), true);
                }
                case TOGGLE -> {
                    // Flips only when the universal_jinchuriki skill is unlocked and the level is
                    // at least 3; otherwise nothing changes, but the sync below still runs.
                    if (d.hasUnlockedSkill("universal_jinchuriki") && d.getJinchurikiLevel() >= 3) {
                        d.setJinchurikiActive(!d.isJinchurikiActive());
                    }
                }
                case TO_GEDO, FROM_GEDO -> {
                    // Picks the closest Gedo Mazo by squared distance among those inside the
                    // player's box grown by 32 blocks on each side.
                    GedoMazoEntity mazo = sp.level()
                            .getEntitiesOfClass(GedoMazoEntity.class,
                                    sp.getBoundingBox().inflate(32))
                            .stream().min(Comparator.comparingDouble(sp::distanceToSqr)).orElse(null);
                    if (mazo == null) {
                        sp.displayClientMessage(Component.literal("Gedo Mazo must be within 32 blocks."), true);
                        return;
                    }
                    // The bijuu number must be 1–10. This check comes after the Gedo Mazo lookup,
                    // so a bad number still gets the distance message when no Gedo Mazo is near.
                    if (p.value < 1 || p.value > 10) return;
                    // Only a bijuu the player holds can be moved in. It is released from the
                    // player, added to the entity, then recorded in the player's data.
                    if (p.action == TO_GEDO && d.hasBijuu(p.value)) {
                        d.releaseBijuu(p.value);
                        mazo.add(p.value);
                        d.addToGedoMazo(p.value);
                    }
                    // The reverse move happens only if that Gedo Mazo has the bijuu. The entity
                    // gives it up before it is sealed back into the player and removed from the
                    // player's record.
                    if (p.action == FROM_GEDO && mazo.has(p.value)) {
                        mazo.remove(p.value);
                        d.sealBijuu(p.value);
                        d.removeFromGedoMazo(p.value);
                    }
                }
                case TAIL_COUNT -> { return; }
                default -> { return; }
            }
            // Reached only by SELECT, by FORM with a valid index, by TOGGLE, and by the Gedo
            // branches once a Gedo Mazo is found and the value is in range.
            ModNetwork.syncTracking(sp);
        });
    }
}
