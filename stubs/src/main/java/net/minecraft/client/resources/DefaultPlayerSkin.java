// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/** The built-in skins a player without a downloaded skin gets, picked by UUID. */
public class DefaultPlayerSkin {
    private static final PlayerSkin[] DEFAULT_SKINS = {
            create("textures/entity/player/wide/steve.png", PlayerSkin.Model.WIDE),
            create("textures/entity/player/slim/alex.png", PlayerSkin.Model.SLIM)
    };

    private static PlayerSkin create(String path, PlayerSkin.Model model) {
        return new PlayerSkin(ResourceLocation.withDefaultNamespace(path), model);
    }

    public static ResourceLocation getDefaultTexture() {
        return DEFAULT_SKINS[0].texture();
    }

    public static PlayerSkin get(UUID id) {
        return DEFAULT_SKINS[Math.floorMod(id.hashCode(), DEFAULT_SKINS.length)];
    }
}
