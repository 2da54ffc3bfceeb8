/*
 * Server-to-client packet carrying an entity id and an NBT compound that holds that entity's DNA
 * data. On the client, handle passes both to ClientDnaData.load.
 */
package com.selsania.fantasydna.network;

import com.selsania.fantasydna.client.ClientDnaData;
import com.selsania.fantasydna.platform.NetContext;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/** Server -> client DNA sync for an entity. */
public record SyncDnaDataPacket(int entityId, CompoundTag tag) {
    public static void encode(SyncDnaDataPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.writeNbt(msg.tag);
    }

    public static SyncDnaDataPacket decode(FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        // A null compound read from the buffer is replaced with an empty tag, so load never
        // receives null from this packet.
        CompoundTag tag = buf.readNbt();
        return new SyncDnaDataPacket(entityId, tag == null ? new CompoundTag() : tag);
    }

    public static void handle(SyncDnaDataPacket msg, NetContext ctx) {
        // DistExecutor runs the load only on the physical client, so the client-only class is
        // never touched on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientDnaData.load(msg.entityId, msg.tag));
    }
}
