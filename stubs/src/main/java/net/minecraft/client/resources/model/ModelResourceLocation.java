// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

/** A model id plus its variant ("inventory" for item models). */
public record ModelResourceLocation(ResourceLocation id, String variant) {
    public static ModelResourceLocation inventory(ResourceLocation id) {
        return new ModelResourceLocation(id, "inventory");
    }

    @Override
    public String toString() {
        return id + "#" + variant;
    }
}
