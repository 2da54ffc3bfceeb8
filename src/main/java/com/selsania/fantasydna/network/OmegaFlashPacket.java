/*
 * Empty server-to-client signal: on arrival the handler calls ClientEvents.flashOmega, and only on
 * the client side.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.client.ClientEvents;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/** S→C: trigger the Omega flash on the client. */
public record OmegaFlashPacket() {
    public static void encode(OmegaFlashPacket msg, FriendlyByteBuf buf) { }
    public static OmegaFlashPacket decode(FriendlyByteBuf buf) { return new OmegaFlashPacket(); }
    public static void handle(OmegaFlashPacket msg, NetContext ctx) {
        // The nested supplier keeps the client-only ClientEvents class from loading on a dedicated
        // server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> ClientEvents::flashOmega);
    }
}
