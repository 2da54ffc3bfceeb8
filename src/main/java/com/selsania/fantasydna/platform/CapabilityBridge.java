/*
 * Declares the lookup of an entity's player DNA capability, which may be absent.
 */
package com.selsania.fantasydna.platform;

import com.selsania.fantasydna.capability.PlayerDna;

import java.util.Optional;

import net.minecraft.world.entity.Entity;

/** Resolves mod capabilities. */
public interface CapabilityBridge {

    Optional<PlayerDna> playerDna(Entity entity);
}
