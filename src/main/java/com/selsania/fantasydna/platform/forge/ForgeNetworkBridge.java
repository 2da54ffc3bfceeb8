/*
 * Carries the mod's packets over a single Forge channel. register adapts the loader-neutral
 * encoder, decoder and handler into a channel message whose id comes from a running counter. The
 * send methods route a registered packet to the server, to one player, or to a player plus
 * everyone tracking them. Because registration order fixes each packet's id, both sides must
 * register the same types in the same order.
 */
package com.selsania.fantasydna.platform.forge;

import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.platform.NetContext;
import com.selsania.fantasydna.platform.NetworkBridge;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

/** {@link NetworkBridge} backed by a Forge SimpleChannel. */
public final class ForgeNetworkBridge implements NetworkBridge {

    private final SimpleChannel channel = ChannelBuilder.named(Ids.mod("main"))
            .networkProtocolVersion(2)
            .simpleChannel();

    /**
     * Ids start at 0 and rise by one per register call, so the third registered packet gets id 2.
     */
    private int nextId = 0;

    @Override
    public <T> void register(Class<T> type,
                             BiConsumer<T, FriendlyByteBuf> encoder,
                             Function<FriendlyByteBuf, T> decoder,
                             BiConsumer<T, NetContext> handler,
                             boolean toClient) {
        // The flag only picks the travel direction; false means a client-to-server packet.
        NetworkDirection<RegistryFriendlyByteBuf> direction = toClient
                ? NetworkDirection.PLAY_TO_CLIENT
                : NetworkDirection.PLAY_TO_SERVER;
        channel.messageBuilder(type, nextId++, direction)
                .encoder((msg, buf) -> encoder.accept(msg, buf))
                .decoder(buf -> decoder.apply(buf))
                .consumerMainThread((msg, ctx) -> {
                    // A fresh context wraps each received message and exposes only the sender and
                    // the work runner.
                    handler.accept(msg, new NetContext() {
                        @Override
                        public ServerPlayer sender() {
                            return ctx.getSender();
                        }

                        // The consumer already runs on the main thread, so work runs immediately.
                        @Override
                        public void enqueueWork(Runnable task) {
                            task.run();
                        }
                    });
                    // The packet is marked handled after the handler returns.
                    ctx.setPacketHandled(true);
                })
                .add();
    }

    @Override
    public void sendToServer(Object packet) {
        channel.send(packet, PacketDistributor.SERVER.noArg());
    }

    @Override
    public void sendToPlayer(Object packet, ServerPlayer player) {
        channel.send(packet, PacketDistributor.PLAYER.with(player));
    }

    @Override
    public void sendToTrackingAndSelf(Object packet, ServerPlayer player) {
        channel.send(packet, PacketDistributor.TRACKING_ENTITY_AND_SELF.with(player));
    }
}
