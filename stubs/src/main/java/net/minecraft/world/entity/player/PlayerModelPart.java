// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.entity.player;

/** The skin layers a player can show or hide in the skin settings. */
public enum PlayerModelPart {
    LEFT_SLEEVE,
    RIGHT_SLEEVE;

    public int getMask() { return 1 << ordinal(); }
}
