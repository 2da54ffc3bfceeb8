package com.selsania.fantasydna.capability;

import com.selsania.fantasydna.platform.PlatformServices;

import java.util.Optional;

import net.minecraft.world.entity.Entity;

/** Safe access to DNA. Use this instead of raw capability calls. */
public final class Dna {
    private Dna() {}
    /**
     * Returns an Optional, so callers must handle entities that carry no DNA.
     */
    public static Optional<PlayerDna> get(Entity entity) {
        return PlatformServices.CAPS.playerDna(entity);
    }
}
