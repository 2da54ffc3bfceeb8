// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

/** Knows the running server. */
public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
    }

    /** The running server, or null. */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }
}
