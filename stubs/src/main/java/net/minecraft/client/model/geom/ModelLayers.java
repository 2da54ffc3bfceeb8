// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** The host's model layers the mod bakes. */
public class ModelLayers {
    public static final ModelLayerLocation PLAYER = create("player", "main");
    public static final ModelLayerLocation PLAYER_SLIM = create("player_slim", "main");
    public static final ModelLayerLocation PLAYER_INNER_ARMOR = create("player", "inner_armor");
    public static final ModelLayerLocation PLAYER_OUTER_ARMOR = create("player", "outer_armor");

    private static ModelLayerLocation create(String model, String layer) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(model), layer);
    }
}
