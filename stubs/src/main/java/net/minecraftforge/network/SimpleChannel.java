// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * A channel of messages, delivered in-process: each sent message is encoded into a real buffer,
 * decoded again and handled on the receiving side. To the server (the running one, see
 * ServerLifecycleHooks), the sender is the server player whose id is the local player's; to a
 * player, the message reaches the client, with no sender, when that player is the client's player;
 * to the trackers of an entity, whenever the client has a player. A message with no receiver
 * (no server, no client, another player) is counted as sent but not handled.
 */
public class SimpleChannel {
    private static final List<SimpleChannel> CHANNELS = new ArrayList<>();

    private final ResourceLocation name;
    private final int protocolVersion;
    private final Map<Class<?>, Message<?>> messages = new LinkedHashMap<>();
    private final Map<Class<?>, Integer> sentCounts = new LinkedHashMap<>();

    SimpleChannel(ResourceLocation name, int protocolVersion) {
        this.name = name;
        this.protocolVersion = protocolVersion;
        CHANNELS.add(this);
    }

    /** Every channel made so far. */
    public static List<SimpleChannel> channels() {
        return Collections.unmodifiableList(CHANNELS);
    }

    public ResourceLocation getName() {
        return name;
    }

    /** The registered message types, in registration (id) order. */
    public List<Class<?>> messageTypes() {
        return List.copyOf(messages.keySet());
    }

    /** How many messages of each type were sent. */
    public Map<Class<?>, Integer> sentCounts() {
        return Collections.unmodifiableMap(sentCounts);
    }

    public <T> MessageBuilder<T, RegistryFriendlyByteBuf> messageBuilder(Class<T> type, int id, NetworkDirection<RegistryFriendlyByteBuf> direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    public void send(Object message, PacketDistributor.PacketTarget target) {
        Message<?> registered = messages.get(message.getClass());
        if (registered == null) throw new IllegalArgumentException("Message not registered on " + name + ": " + message.getClass().getName());
        if (registered.direction.isServerbound() != target.isServerbound()) {
            throw new IllegalStateException(message.getClass().getSimpleName() + " is " + registered.direction + ", not sendable to " + (target.isServerbound() ? "the server" : "a client"));
        }
        sentCounts.merge(message.getClass(), 1, Integer::sum);
        if (target.isServerbound()) {
            ServerPlayer sender = localServerPlayer();
            if (sender != null) deliver(registered, message, sender);
        } else if (clientReceives(target)) {
            deliver(registered, message, null);
        }
    }

    private static ServerPlayer localServerPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        LocalPlayer local = FMLEnvironment.dist == Dist.CLIENT ? Minecraft.getInstance().player : null;
        if (server == null || local == null) return null;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.getId() == local.getId()) return player;
        }
        return null;
    }

    private static boolean clientReceives(PacketDistributor.PacketTarget target) {
        LocalPlayer local = FMLEnvironment.dist == Dist.CLIENT ? Minecraft.getInstance().player : null;
        if (local == null) return false;
        return target.distributor != PacketDistributor.PLAYER || ((ServerPlayer) target.argument).getId() == local.getId();
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Message<T> message, Object sent, ServerPlayer sender) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        message.encoder.accept((T) sent, buf);
        T received = message.decoder.apply(buf);
        message.consumer.accept(received, new CustomPayloadEvent.Context(sender));
    }

    private record Message<T>(NetworkDirection<RegistryFriendlyByteBuf> direction, BiConsumer<T, RegistryFriendlyByteBuf> encoder,
                              Function<RegistryFriendlyByteBuf, T> decoder, BiConsumer<T, CustomPayloadEvent.Context> consumer) {
    }

    /** Collects a message type's encoder, decoder and handler; add() puts it on the channel. */
    public static class MessageBuilder<T, B extends FriendlyByteBuf> {
        private final SimpleChannel channel;
        private final Class<T> type;
        private final NetworkDirection<RegistryFriendlyByteBuf> direction;
        private BiConsumer<T, RegistryFriendlyByteBuf> encoder;
        private Function<RegistryFriendlyByteBuf, T> decoder;
        private BiConsumer<T, CustomPayloadEvent.Context> consumer;

        MessageBuilder(SimpleChannel channel, Class<T> type, int id, NetworkDirection<RegistryFriendlyByteBuf> direction) {
            this.channel = channel;
            this.type = type;
            this.direction = direction;
        }

        public MessageBuilder<T, B> encoder(BiConsumer<T, RegistryFriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<T, B> decoder(Function<RegistryFriendlyByteBuf, T> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler; the stand-in has one thread, so it runs right where the message arrives. */
        public MessageBuilder<T, B> consumerMainThread(BiConsumer<T, CustomPayloadEvent.Context> consumer) {
            this.consumer = consumer;
            return this;
        }

        public SimpleChannel add() {
            if (channel.messages.containsKey(type)) throw new IllegalStateException("Message registered twice: " + type.getName());
            channel.messages.put(type, new Message<>(direction, encoder, decoder, consumer));
            return channel;
        }
    }
}
