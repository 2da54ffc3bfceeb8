/*
 * Resolves the GeckoLib geometry, texture and animation locations for the avatar entity. The
 * geometry and texture files change with the entity's tail count. Every tail count uses the same
 * animation file.
 */
package com.selsania.fantasydna.client.model;

import com.selsania.fantasydna.entity.JinchurikiAvatarEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class JinchurikiAvatarModel extends GeoModel<JinchurikiAvatarEntity> {

    private static ResourceLocation id(String path) {
        return new ResourceLocation("fantasydna", path);
    }

    private static String asset(JinchurikiAvatarEntity entity) {
        // The tail count is clamped to 1..10 and appended to the asset name, so 0 or a negative
        // count gives "jinchuriki_beast_tail_1" and 12 gives "jinchuriki_beast_tail_10"; each of
        // the ten names needs a matching geo and png asset.
        return "jinchuriki_beast_tail_" + Math.max(1, Math.min(10, entity.getTailCount()));
    }

    @Override
    public ResourceLocation getModelResource(JinchurikiAvatarEntity entity) {
        return id("geo/jinchuriki_rigged/" + asset(entity) + ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(JinchurikiAvatarEntity entity) {
        return id("textures/entity/jinchuriki_rigged/" + asset(entity) + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(JinchurikiAvatarEntity entity) {
        return id("animations/jinchuriki_rigged/jinchuriki_rigged.animation.json");
    }
}
