/*
 * Client-side cache of DNA received from the server, keyed by entity id, with a separate copy for
 * the local player. load creates or reuses the entry for an id. When that id is the client's own
 * player, load also refreshes the local copy.
 */
package com.selsania.fantasydna.client;

import com.selsania.fantasydna.capability.PlayerDna;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;

public final class ClientDnaData {
    private static final PlayerDna LOCAL_DATA = new PlayerDna();
    private static final Map<Integer, PlayerDna> ENTITY_DATA = new HashMap<>();

    private ClientDnaData() {}

    public static PlayerDna get() {
        return LOCAL_DATA;
    }

    public static PlayerDna get(int entityId) {
        // Returns null for an entity id that has never been loaded.
        return ENTITY_DATA.get(entityId);
    }

    public static void load(int entityId, CompoundTag tag) {
        PlayerDna data = ENTITY_DATA.computeIfAbsent(entityId, ignored -> new PlayerDna());
        data.loadNBT(tag);
        Minecraft mc = Minecraft.getInstance();
        // mc.player is null before the client has joined a world, so then only the per-entity map
        // is updated.
        if (mc.player != null && mc.player.getId() == entityId) {
            LOCAL_DATA.loadNBT(tag);
        }
    }
}
