/*
 * Builds the GeckoLib resource locations for a tailed-beast entity. Geometry and texture paths
 * embed the beast type id, so every id needs both files, while all beasts share one animation
 * file.
 */
package com.selsania.fantasydna.client.model;

import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.entity.BijuuEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class BijuuModel extends GeoModel<BijuuEntity> {

    private static ResourceLocation id(String path) {
        return Ids.mod(path);
    }

    @Override
    public ResourceLocation getModelResource(BijuuEntity animatable) {
        // A type id of kurama, for example, resolves geo/tailed_beast/kurama.geo.json, and
        // getTextureResource resolves textures/entity/tailed_beast/kurama.png.
        return id("geo/tailed_beast/" + animatable.getBijuuType().id() + ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BijuuEntity animatable) {
        return id("textures/entity/tailed_beast/" + animatable.getBijuuType().id() + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(BijuuEntity animatable) {
        return id("animations/tailed_beast/tailed_beast.animation.json");
    }
}
