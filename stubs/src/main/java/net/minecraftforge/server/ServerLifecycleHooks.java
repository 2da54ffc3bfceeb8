// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.server;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.village.VillagerTradesEvent;

/** Knows the running server; loads the villager trades as the server is about to start. */
public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;
    private static final Map<VillagerProfession, Int2ObjectMap<VillagerTrades.ItemListing[]>> VANILLA_TRADES = new HashMap<>();

    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
        loadTrades();
    }

    /** Posts VillagerTradesEvent per profession on the vanilla lists and keeps what listeners made of them. */
    private static void loadTrades() {
        if (VANILLA_TRADES.isEmpty()) VANILLA_TRADES.putAll(VillagerTrades.TRADES);
        VANILLA_TRADES.forEach((profession, vanilla) -> {
            Int2ObjectMap<List<VillagerTrades.ItemListing>> lists = new Int2ObjectOpenHashMap<>();
            for (int level = 1; level <= 5; level++) {
                VillagerTrades.ItemListing[] listings = vanilla.get(level);
                lists.put(level, new ArrayList<>(listings == null ? List.of() : Arrays.asList(listings)));
            }
            MinecraftForge.EVENT_BUS.post(new VillagerTradesEvent(lists, profession));
            Int2ObjectMap<VillagerTrades.ItemListing[]> result = new Int2ObjectOpenHashMap<>();
            lists.forEach((level, listings) -> result.put((int) level, listings.toArray(new VillagerTrades.ItemListing[0])));
            VillagerTrades.TRADES.put(profession, result);
        });
    }

    /** The running server, or null. */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }
}
