// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** The client's connection to the server: the logged-in account and the server's player list. */
public class ClientPacketListener {
    private final GameProfile localGameProfile;
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();

    /** Starts with the logged-in player in the list. */
    public ClientPacketListener(GameProfile localGameProfile) {
        this.localGameProfile = localGameProfile;
        addPlayerInfo(new PlayerInfo(localGameProfile, false));
    }

    public GameProfile getLocalGameProfile() {
        return localGameProfile;
    }

    /** Adds a player to the list, as the server's player-info update does. */
    public void addPlayerInfo(PlayerInfo info) {
        playerInfoMap.put(info.getProfile().getId(), info);
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfoMap.get(id);
    }
}
