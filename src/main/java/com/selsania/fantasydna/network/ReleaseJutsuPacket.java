/*
 * Carries no payload; on the server it finds the effect entity the sender is holding and releases
 * it, and does nothing if the sender is missing, dead or spectating or if nothing is held.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.entity.RasenganEffectEntity;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Releases the jutsu the sender is currently holding, if any. */
public record ReleaseJutsuPacket() {

    /**
     * The body is empty because the packet's meaning is its type alone.
     */
    public static void encode(ReleaseJutsuPacket msg, FriendlyByteBuf buf) { }

    public static ReleaseJutsuPacket decode(FriendlyByteBuf buf) { return new ReleaseJutsuPacket(); }

    public static void handle(ReleaseJutsuPacket msg, NetContext ctx) {
        ServerPlayer sender = ctx.sender();
        if (sender == null || !sender.isAlive() || sender.isSpectator()) return;
        RasenganEffectEntity holding = RasenganEffectEntity.held(sender);
        if (holding != null) holding.release();
    }
}
