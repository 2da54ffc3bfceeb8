/*
 * Builds ResourceLocation values by forwarding every call to PlatformServices.IDS; mod pins the
 * namespace to fantasydna so callers pass only a path, and parse and tryParse each forward to the
 * same-named method on that service.
 */
package com.selsania.fantasydna.core;

import com.selsania.fantasydna.platform.PlatformServices;

import net.minecraft.resources.ResourceLocation;

/**
 * {@link ResourceLocation} construction, delegated to the platform's id service.
 */
public final class Ids {
    private Ids() {
    }

    public static ResourceLocation of(String namespace, String path) {
        return PlatformServices.IDS.of(namespace, path);
    }

    public static ResourceLocation mod(String path) {
        return of("fantasydna", path);
    }

    public static ResourceLocation parse(String id) {
        return PlatformServices.IDS.parse(id);
    }

    public static ResourceLocation tryParse(String id) {
        return PlatformServices.IDS.tryParse(id);
    }
}
