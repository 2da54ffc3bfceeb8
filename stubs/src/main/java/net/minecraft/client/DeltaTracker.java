// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.client;

/** How far the current frame is between two game ticks. */
@FunctionalInterface
public interface DeltaTracker {
    /** Frames drawn exactly on a tick, as the stand-in draws them. */
    DeltaTracker ZERO = ignoreFrozenGame -> 0.0F;

    float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame);
}
