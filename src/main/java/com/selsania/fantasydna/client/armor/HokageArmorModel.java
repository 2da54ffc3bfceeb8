/*
 * Chooses GeckoLib geometry and textures for Hokage armor items by comparing item identity with
 * registered items. The hat, Jonin chestplate and cloak get their own geometry, while only the hat
 * gets its own texture.
 */
package com.selsania.fantasydna.client.armor;

import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.item.HokageArmorItem;
import com.selsania.fantasydna.registry.ModItems;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class HokageArmorModel extends GeoModel<HokageArmorItem> {
    @Override public ResourceLocation getModelResource(HokageArmorItem object) {
        if (object == ModItems.HOKAGE_HAT.get()) return Ids.mod("geo/armor/hokage_hat.geo.json");
        if (object == ModItems.JONIN_CHESTPLATE.get()) return Ids.mod("geo/armor/jonin_chestplate.geo.json");
        if (object == ModItems.HOKAGE_CLOAK.get()) return Ids.mod("geo/armor/hokage_cloak.geo.json");
        // Any other Hokage item falls through to the shared geometry.
        return Ids.mod("geo/armor/hokage_armor.geo.json");
    }
    /**
     * The chestplate and cloak use their own geometry but share hokage_armor.png.
     */
    @Override public ResourceLocation getTextureResource(HokageArmorItem object) { return Ids.mod(object == ModItems.HOKAGE_HAT.get() ? "textures/armor/hokage_hat.png" : "textures/armor/hokage_armor.png"); }
    @Override public ResourceLocation getAnimationResource(HokageArmorItem object) { return null; }
}
