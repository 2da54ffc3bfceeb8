/*
 * Attaches a PlayerDna store to each player through the Forge capability system, saves it as NBT
 * and keeps clients in sync. Each provider owns one PlayerDna and exposes it only for PLAYER_DNA,
 * and NBT save and load go straight to that object. The nested Events handlers copy the data onto
 * the new entity when a player is cloned. They send sync packets on login, clone and respawn, and
 * when one player starts tracking another.
 */
package com.selsania.fantasydna.capability;

import com.selsania.fantasydna.core.Ids;
import com.selsania.fantasydna.network.ModNetwork;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlayerDnaProvider implements ICapabilityProvider, INBTSerializable<CompoundTag> {
    /**
     * Forge resolves the capability from the generic type of the anonymous token.
     */
    public static final Capability<PlayerDna> PLAYER_DNA = CapabilityManager.get(new CapabilityToken<>() {});

    private final PlayerDna backend = new PlayerDna();
    /**
     * Every lookup returns this same backend instance, so edits made through the capability change
     * the saved state.
     */
    private final LazyOptional<PlayerDna> optional = LazyOptional.of(() -> backend);

    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Requests for any other capability get an empty result, whatever the side.
        return cap == PLAYER_DNA ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider lookup) {
        return backend.saveNBT();
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider lookup, CompoundTag nbt) {
        backend.loadNBT(nbt);
    }

    /**
     * The handlers are instance methods, so an instance of Events must be registered on the event
     * bus for them to fire.
     */
    public static class Events {
        /** Attaches the DNA capability to every player. */
        @SubscribeEvent
        public void attach(AttachCapabilitiesEvent<Entity> event) {
            if (event.getObject() instanceof Player) {
                event.addCapability(Ids.mod("player_dna"), new PlayerDnaProvider());
            }
        }

        /** Copies DNA state across player clones, resetting Hyuga session state after death. */
        @SubscribeEvent
        public void clone(net.minecraftforge.event.entity.player.PlayerEvent.Clone event) {
            // The original entity's capabilities may already be invalidated when it is removed,
            // and without revival the lookup below would find nothing and the DNA would be lost.
            event.getOriginal().reviveCaps();
            event.getOriginal().getCapability(PLAYER_DNA).ifPresent(oldData ->
                event.getEntity().getCapability(PLAYER_DNA).ifPresent(newData -> {
                    // An NBT save-then-load round trip gives the new entity its own copy rather
                    // than a shared object.
                    newData.loadNBT(oldData.saveNBT());
                    // Hyuga session state is cleared only when the clone comes from death, not
                    // from other clones such as a dimension return.
                    if (event.isWasDeath()) newData.resetHyugaSessionState();
                }));
            // This invalidates the original's capabilities again after the copy.
            event.getOriginal().invalidateCaps();

            // Sync the newly cloned player's DNA
            if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer sp) {
                ModNetwork.sync(sp);
            }
        }

        /** Syncs a player's DNA when they log in. */
        @SubscribeEvent
        public void login(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
            if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer sp) {
                ModNetwork.sync(sp);
            }
        }

        /**
         * Pushes a player's current DNA state to a newly tracking viewer.
         */
        @SubscribeEvent
        public void startTracking(net.minecraftforge.event.entity.player.PlayerEvent.StartTracking event) {
            if (event.getTarget() instanceof net.minecraft.server.level.ServerPlayer target
                    && event.getEntity() instanceof net.minecraft.server.level.ServerPlayer viewer) {
                // Sends the tracked player's (target) DNA to the viewer who just started seeing
                // them.
                ModNetwork.syncTo(target, viewer);
            }
        }

        /** Re-syncs a player's DNA after respawn. */
        @SubscribeEvent
        public void respawn(net.minecraftforge.event.entity.player.PlayerEvent.PlayerRespawnEvent event) {
            if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer sp) {
                ModNetwork.sync(sp);
            }
        }
    }
}
