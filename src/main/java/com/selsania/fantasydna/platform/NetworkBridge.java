package com.selsania.fantasydna.platform;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * Registers packets and sends by direction.
 * The seam carries only {@link FriendlyByteBuf} + lambdas, so no loader/version type crosses it.
 *
 * <p>Handlers run on the logical game thread.
 */
public interface NetworkBridge {

    <T> void register(Class<T> type,
                      BiConsumer<T, FriendlyByteBuf> encoder,
                      Function<FriendlyByteBuf, T> decoder,
                      BiConsumer<T, NetContext> handler,
                      boolean toClient);

    /**
     * Use only for packet types registered with toClient false.
     */
    void sendToServer(Object packet);

    /**
     * Use only for packet types registered with toClient true; only this one player receives it.
     */
    void sendToPlayer(Object packet, ServerPlayer player);

    /** Sends to {@code player} and every player tracking them. */
    void sendToTrackingAndSelf(Object packet, ServerPlayer player);
}
