// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;

/** Which way a message goes. */
public final class NetworkDirection<B extends FriendlyByteBuf> {
    public static final NetworkDirection<RegistryFriendlyByteBuf> PLAY_TO_SERVER = new NetworkDirection<>("PLAY_TO_SERVER", true);
    public static final NetworkDirection<RegistryFriendlyByteBuf> PLAY_TO_CLIENT = new NetworkDirection<>("PLAY_TO_CLIENT", false);

    private final String name;
    private final boolean toServer;

    private NetworkDirection(String name, boolean toServer) {
        this.name = name;
        this.toServer = toServer;
    }

    public boolean isServerbound() {
        return toServer;
    }

    @Override
    public String toString() {
        return name;
    }
}
