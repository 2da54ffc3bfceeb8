package com.selsania.fantasydna.platform;

import net.minecraft.resources.ResourceLocation;

/** Builds and parses {@link ResourceLocation}s. */
public interface IdFactory {

    /**
     * Builds an id from separate parts; no colon is parsed here.
     */
    ResourceLocation of(String namespace, String path);

    /** Parses {@code "namespace:path"}. */
    ResourceLocation parse(String id);

    /** As {@link #parse}, but returns {@code null} instead of throwing on a malformed id. */
    ResourceLocation tryParse(String id);
}
