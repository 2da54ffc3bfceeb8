// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.util.datafix;

/** The kinds of saved data. */
public enum DataFixTypes {
    LEVEL
}
