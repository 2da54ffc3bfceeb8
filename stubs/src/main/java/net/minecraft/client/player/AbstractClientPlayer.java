// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;

/** A player as the client sees it (the local one or another); its skin comes from the player list. */
public abstract class AbstractClientPlayer extends net.minecraft.world.entity.player.Player {
    public final ClientLevel clientLevel;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.clientLevel = level;
    }

    /** The player-list entry for this player, or null when it is not listed. */
    protected PlayerInfo getPlayerInfo() {
        ClientPacketListener connection = clientLevel.getConnection();
        return connection == null ? null : connection.getPlayerInfo(getUUID());
    }

    public PlayerSkin getSkin() {
        PlayerInfo info = getPlayerInfo();
        return info == null ? DefaultPlayerSkin.get(getUUID()) : info.getSkin();
    }
}
