// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.entity;

/** A mount whose rider can charge a jump (strength 0 to 100). */
public interface PlayerRideableJumping {
    void onPlayerJump(int strength);

    boolean canJump();

    void handleStartJump(int strength);

    void handleStopJump();
}
