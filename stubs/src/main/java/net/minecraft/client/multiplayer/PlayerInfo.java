// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;

/** A player in the server's player list, as the client knows it: its account and skin. */
public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile, boolean enforcesSecureChat) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    /** No skins are downloaded, so this is the default skin for the player's id. */
    public PlayerSkin getSkin() {
        return DefaultPlayerSkin.get(profile.getId());
    }
}
