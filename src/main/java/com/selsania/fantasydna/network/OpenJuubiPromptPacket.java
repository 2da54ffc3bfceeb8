/*
 * Empty server-to-client signal that makes the receiving client call ClientEvents.openJuubiPrompt;
 * the handler does nothing on a server.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.client.ClientEvents;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * S→C: open the Juubi prompt on the client.
 */
public record OpenJuubiPromptPacket() {

    public static void encode(OpenJuubiPromptPacket msg, FriendlyByteBuf buf) {}
    public static OpenJuubiPromptPacket decode(FriendlyByteBuf buf) { return new OpenJuubiPromptPacket(); }

    public static void handle(OpenJuubiPromptPacket msg, NetContext ctx) {
        // Wrapping the method reference in a supplier defers loading ClientEvents until the client
        // dist is confirmed.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> ClientEvents::openJuubiPrompt);
    }
}
