/*
 * Points GeckoLib at the geometry and texture files for an Asgard armor item, building both paths
 * from the item's design name, and names no animation file.
 */
package com.selsania.fantasydna.client.armor;

import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.item.AsgardArmorItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AsgardArmorModel extends GeoModel<AsgardArmorItem> {
    private static final ResourceLocation GEO = Ids.mod("geo/armor/asgard_armor.geo.json");
    private static final ResourceLocation TEXTURE = Ids.mod("textures/armor/asgard_armor.png");

    /**
     * Each design string needs both geo/armor/<design>.geo.json and textures/armor/<design>.png in
     * the mod's assets.
     */
    @Override public ResourceLocation getModelResource(AsgardArmorItem object) { return Ids.mod("geo/armor/" + object.design() + ".geo.json"); }
    @Override public ResourceLocation getTextureResource(AsgardArmorItem object) { return Ids.mod("textures/armor/" + object.design() + ".png"); }
    @Override public ResourceLocation getAnimationResource(AsgardArmorItem object) { return null; }
}
