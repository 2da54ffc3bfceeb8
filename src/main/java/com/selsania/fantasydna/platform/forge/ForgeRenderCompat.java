/*
 * Builds inventory model locations for items under Forge's model naming.
 */
package com.selsania.fantasydna.platform.forge;

import com.selsania.fantasydna.platform.RenderCompat;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;

/** {@link RenderCompat} for Forge, using the {@code #inventory} model variant. */
public final class ForgeRenderCompat implements RenderCompat {

    @Override
    public ModelResourceLocation inventoryModel(String namespace, String path) {
        // The path gains an item/ prefix, so ("fantasydna", "contract_altar") becomes
        // fantasydna:item/contract_altar with the inventory variant.
        return ModelResourceLocation.inventory(ResourceLocation.fromNamespaceAndPath(namespace, "item/" + path));
    }
}
