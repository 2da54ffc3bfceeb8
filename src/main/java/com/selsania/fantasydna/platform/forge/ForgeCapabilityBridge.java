/*
 * Answers player DNA lookups by asking the entity for the Forge capability declared by the DNA
 * provider.
 */
package com.selsania.fantasydna.platform.forge;

import com.selsania.fantasydna.capability.PlayerDna;
import com.selsania.fantasydna.capability.PlayerDnaProvider;
import com.selsania.fantasydna.platform.CapabilityBridge;

import java.util.Optional;

import net.minecraft.world.entity.Entity;

/** {@link CapabilityBridge} backed by Forge capabilities. */
public final class ForgeCapabilityBridge implements CapabilityBridge {

    @Override
    public Optional<PlayerDna> playerDna(Entity entity) {
        // resolve turns the lazy capability into an Optional that is empty when the entity doesn't
        // carry it.
        return entity.getCapability(PlayerDnaProvider.PLAYER_DNA).resolve();
    }
}
