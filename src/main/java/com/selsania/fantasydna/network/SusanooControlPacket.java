/*
 * Client-to-server packet pairing an action code with an int value. FORM sets the selected Susanoo
 * form and SIZE sets the Susanoo size on the sender's DNA data.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.capability.Dna;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Susanoo form/boyut değişimi. */
public record SusanooControlPacket(int action, int value) {
    /**
     * These are the action codes that handle compares against; any other code sets nothing, but
     * the data is still synced.
     */
    public static final int FORM = 0;
    public static final int SIZE = 1;

    /**
     * The action is written before the value, and decode reads them in that same order.
     */
    public static void encode(SusanooControlPacket p, FriendlyByteBuf b) {
        b.writeInt(p.action);
        b.writeInt(p.value);
    }

    public static SusanooControlPacket decode(FriendlyByteBuf b) {
        return new SusanooControlPacket(b.readInt(), b.readInt());
    }

    public static void handle(SusanooControlPacket p, NetContext c) {
        ServerPlayer sp = c.sender();
        if (sp == null) return;
        Dna.get(sp).ifPresent(d -> {
            if (p.action == FORM) d.setSelectedSusanooForm(p.value);
            if (p.action == SIZE) d.setSusanooSize(p.value);
            ModNetwork.sync(sp);
        });
    }
}
