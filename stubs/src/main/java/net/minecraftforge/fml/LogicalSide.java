// Stand-in for the host (Forge): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraftforge.fml;

/** The side running a piece of logic: the client, or the server (integrated or dedicated). */
public enum LogicalSide {
    CLIENT,
    SERVER
}
