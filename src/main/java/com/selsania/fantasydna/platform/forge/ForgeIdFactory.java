/*
 * Forwards each id request unchanged to the matching ResourceLocation static factory.
 */
package com.selsania.fantasydna.platform.forge;

import com.selsania.fantasydna.platform.IdFactory;

import net.minecraft.resources.ResourceLocation;

/** {@link IdFactory} backed by the {@link ResourceLocation} factories. */
public final class ForgeIdFactory implements IdFactory {

    @Override
    public ResourceLocation of(String namespace, String path) {
        // The namespace and path arrive separately, so no colon splitting happens here.
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }

    @Override
    public ResourceLocation parse(String id) {
        return ResourceLocation.parse(id);
    }

    @Override
    public ResourceLocation tryParse(String id) {
        // Malformed input yields null here where parse throws, so callers must handle null.
        return ResourceLocation.tryParse(id);
    }
}
