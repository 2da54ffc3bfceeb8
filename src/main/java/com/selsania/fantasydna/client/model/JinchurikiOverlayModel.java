/*
 * Maps the overlay animatable's cloak key to its GeckoLib geometry, texture and animation files
 * under the player folders, each suffixed _tails. With the default key one_tail the geometry is
 * geo/player/one_tail_tails.geo.json, so every key used needs all three files.
 */
package com.selsania.fantasydna.client.model;

import com.selsania.fantasydna.core.Ids;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class JinchurikiOverlayModel extends GeoModel<JinchurikiOverlayAnimatable> {

    private static ResourceLocation id(String path) {
        return Ids.mod(path);
    }

    @Override
    public ResourceLocation getModelResource(JinchurikiOverlayAnimatable animatable) {
        return id("geo/player/" + animatable.cloakKey() + "_tails.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(JinchurikiOverlayAnimatable animatable) {
        return id("textures/entity/player/" + animatable.cloakKey() + "_tails.png");
    }

    @Override
    public ResourceLocation getAnimationResource(JinchurikiOverlayAnimatable animatable) {
        return id("animations/player/" + animatable.cloakKey() + "_tails.animation.json");
    }
}
