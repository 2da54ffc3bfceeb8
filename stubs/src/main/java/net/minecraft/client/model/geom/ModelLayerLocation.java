// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** Names a baked model layer: a model id plus a layer name ("main", "inner_armor"...). */
public record ModelLayerLocation(ResourceLocation model, String layer) {
    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
