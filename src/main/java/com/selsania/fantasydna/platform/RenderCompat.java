package com.selsania.fantasydna.platform;

import net.minecraft.client.resources.model.ModelResourceLocation;

/** Render-layer differences between loaders, kept behind a seam. */
public interface RenderCompat {

    /** The inventory model for {@code namespace:item/path}. */
    ModelResourceLocation inventoryModel(String namespace, String path);
}
