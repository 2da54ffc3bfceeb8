// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.jetbrains.annotations.Nullable;

/** The players logged in to a server. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Logs the player in: it joins the list and its level, then PlayerLoggedInEvent is posted. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addNewPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /**
     * Respawns a dead player as a new entity with the same id, at its level's spawn: the new player
     * restores from the old one, PlayerEvent.Clone and then PlayerRespawnEvent are posted.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepEverything) {
        players.remove(player);
        if (!player.isRemoved()) player.discard();
        ServerLevel level = server.overworld();
        ServerPlayer respawned = new ServerPlayer(server, level, player.getGameProfile());
        respawned.setId(player.getId());
        respawned.restoreFrom(player, keepEverything);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, player, !keepEverything));
        players.add(respawned);
        level.addNewPlayer(respawned);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(respawned, keepEverything));
        return respawned;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) if (player.getUUID().equals(uuid)) return player;
        return null;
    }
}
