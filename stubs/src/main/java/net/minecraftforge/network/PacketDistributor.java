// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Who gets a message: the server, one player, or the players tracking an entity (and the entity if a player). */
public final class PacketDistributor<T> {
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(true);
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(false);
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(false);

    private final boolean toServer;

    private PacketDistributor(boolean toServer) {
        this.toServer = toServer;
    }

    public PacketTarget with(T argument) {
        return new PacketTarget(this, argument);
    }

    public PacketTarget noArg() {
        return new PacketTarget(this, null);
    }

    /** A distributor with its argument. */
    public static final class PacketTarget {
        final PacketDistributor<?> distributor;
        final Object argument;

        private PacketTarget(PacketDistributor<?> distributor, Object argument) {
            this.distributor = distributor;
            this.argument = argument;
        }

        boolean isServerbound() {
            return distributor.toServer;
        }
    }
}
